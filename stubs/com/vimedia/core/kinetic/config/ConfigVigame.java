// Stand-in for the host's configuration: its splash view is a plain dark view.
package com.vimedia.core.kinetic.config;

import android.app.Activity;
import android.view.View;

public class ConfigVigame {

    private static final ConfigVigame INSTANCE = new ConfigVigame();

    public static ConfigVigame getInstance() {
        return INSTANCE;
    }

    public View createSplashView(Activity activity, boolean landscape) {
        View view = new View(activity);
        view.setBackgroundColor(0xFF263238);
        return view;
    }
}
