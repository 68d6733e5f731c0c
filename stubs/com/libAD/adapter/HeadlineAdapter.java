// Stand-in for the host's adapter of the feed and video ad SDK; its log tag is all that is used.
package com.libAD.adapter;

public class HeadlineAdapter {

    public static final String TAG = "HeadlineAdapter";
}
