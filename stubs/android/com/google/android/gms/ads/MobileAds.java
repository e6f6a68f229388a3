// Stand-in for AdMob, an ad service that is not rebuilt here: initialising it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike AdMob's SDK setup.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
