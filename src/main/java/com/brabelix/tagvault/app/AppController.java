package com.brabelix.tagvault.app;

import android.app.Application;

import com.github.johnkil.print.PrintConfig;

/**
 * Application class. Holds the count of started activities that the re-lock on return from
 * background relies on.
 */
public class AppController extends Application {

    /**
     * Number of the app's activities that are started and not yet stopped. Activities raise it in
     * onStart and lower it in onStop, so 0 means the app is in the background.
     */
    public static int stateCounter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Icon font used by every PrintView and PrintDrawable that names no font of its own.
        PrintConfig.initDefault(getAssets(), "fonts/fontawesome-webfont.ttf");
    }
}
