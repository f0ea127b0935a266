/*
 * Abstract interstitial contract: load an ad, then show it, optionally with a dismiss callback.
 */
package com.lorvadex.girlfriendphotoeditor.ads;

import android.app.Activity;

abstract class IAdMobInterstitial {
    protected abstract void loadAd();

    protected abstract void showAd(Activity activity);

    protected abstract void showAd(Activity activity, OnAdDismissListener onAdDismissListener);
}
