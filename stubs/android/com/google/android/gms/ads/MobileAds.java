// Stand-in for the Google Mobile Ads SDK's MobileAds (com.google.android.gms:play-services-ads),
// which is not served. There is no ad network behind it.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    /** Stand-in only: whether initialize was called. */
    public static boolean isInitialized() {
        return initialized;
    }
}
