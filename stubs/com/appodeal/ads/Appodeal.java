// Stand-in for the Appodeal ads SDK (not served by any registry): shows no ad, and no ad is ever
// loaded.
package com.appodeal.ads;

import android.app.Activity;

import com.appodeal.ads.utils.Log;

public class Appodeal {

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    public static void setLogLevel(Log.LogLevel logLevel) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
