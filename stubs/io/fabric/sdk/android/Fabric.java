// Stand-in for Fabric (io.fabric.sdk.android, not served by any registry): starts nothing and
// sends no crash reports.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}
