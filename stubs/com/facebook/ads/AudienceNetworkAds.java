// Stand-in for Facebook Audience Network's AudienceNetworkAds: there is no ad network here, so
// initializing only logs that every request will answer "no fill".
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "stand-in initialized for " + context.getPackageName() + ": every ad request answers no fill");
    }
}
