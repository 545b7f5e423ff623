/*
 * Stands in for the Appodeal ad SDK, which is not rebuilt. It shows no ads: every call does
 * nothing.
 */
package com.brabelix.tagvault.Appodeal;

import android.app.Activity;

/**
 * Entry point of the banner and full screen ads.
 */
public class AppoDealManager {

    /**
     * Ad frequency counter; the lock screens reset it.
     */
    public static int counter;

    public static void showBannerAd(Activity activity) {
    }

    public static void hideBannerAd(Activity activity) {
    }

    public static void showFullScreenAd(Activity activity) {
    }
}
