// Stand-in for Google Mobile Ads' MobileAds: there is no ad network here, so initializing only
// logs that every request will answer "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.i("MobileAds", "stand-in initialized for " + context.getPackageName() + ": every ad request answers no fill");
    }
}
