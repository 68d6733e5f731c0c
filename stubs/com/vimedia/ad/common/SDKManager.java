// Stand-in for the host app's SDK manager: the application, the current activity that the host
// hands over with init, and named full-screen layouts over that activity.
package com.vimedia.ad.common;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class SDKManager {

    private static final SDKManager INSTANCE = new SDKManager();

    private Activity activity;
    private final Map<String, ViewGroup> layouts = new HashMap<>();

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
        layouts.clear();
    }

    public Application getApplication() {
        return activity.getApplication();
    }

    public Activity getCurrentActivity() {
        return activity;
    }

    /** The layout named name over the current activity's content, added on first use. */
    public ViewGroup getLayout(String name) {
        ViewGroup layout = layouts.get(name);
        if (layout == null) {
            layout = new FrameLayout(activity);
            activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layouts.put(name, layout);
        }
        return layout;
    }
}
