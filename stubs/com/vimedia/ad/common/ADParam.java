// Stand-in for the host's ad request: its id and code, and a log of each status and event reported
// to it (and of each splash track) for the host to read.
package com.vimedia.ad.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ADParam {

    private static final String TAG = "ADParam";
    private static final List<String> SPLASH_TRACKS = new ArrayList<>();

    public enum EVENTStatus {
        LOADDATA, LOADSUCC, LOADFAIL, SHOW, CLICKED
    }

    private final int id;
    private final String code;
    private final List<String> events = new ArrayList<>();

    public ADParam(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public List<String> getEvents() {
        return events;
    }

    public static List<String> getSplashTracks() {
        return SPLASH_TRACKS;
    }

    public static void splashTrack(String platform, EVENTStatus status, String code) {
        Log.i(TAG, "splashTrack " + platform + " " + status + " " + code);
        SPLASH_TRACKS.add(status + " " + code);
    }

    private void record(String event) {
        Log.i(TAG, id + " " + event);
        events.add(event);
    }

    public void onDataLoaded() {
        record("onDataLoaded");
    }

    public void setStatusLoadSuccess() {
        record("setStatusLoadSuccess");
    }

    public void setStatusLoadFail(String errorCode, String message) {
        record("setStatusLoadFail(" + errorCode + ", " + message + ")");
    }

    public void onADShow() {
        record("onADShow");
    }

    public void onClicked() {
        record("onClicked");
    }

    public void openSuccess() {
        record("openSuccess");
    }

    public void openFail(String errorCode, String message) {
        record("openFail(" + errorCode + ", " + message + ")");
    }

    public void setStatusClosed() {
        record("setStatusClosed");
    }
}
