// Stand-in for Facebook Audience Network's InterstitialAdListener: AdListener plus the shown and
// dismissed events of an interstitial.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
