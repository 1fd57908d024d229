// Stand-in for the Google Mobile Ads SDK's MobileAds (com.google.android.gms:play-services-ads),
// which is not served. There is no ad network behind it.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
