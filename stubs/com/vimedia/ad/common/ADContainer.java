// Stand-in for the host's ad container: an activity and the view group that an ad is shown in.
package com.vimedia.ad.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ADContainer {

    private final Activity activity;
    private final ViewGroup parent;

    public ADContainer(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addADView(View view, String type) {
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
