/*
 * Keeps one interstitial ready from the network named in preferences and shows it when a screen
 * asks. loadAd resets currentState, starts an asynchronous load, and its callbacks move the state
 * to LOADED or FAILED. showAd reads that state: NULL or FAILED starts a new load, LOADING skips
 * the ad, and LOADED shows it. Every path without an ad calls the dismiss listener at once. A
 * dismissal reloads and then calls the listener, so the next ad is already loading. For example, a
 * first showAd finds NULL, loads, and releases the caller; a later call finds LOADED and shows.
 */
package com.lorvadex.girlfriendphotoeditor.ads;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lorvadex.girlfriendphotoeditor.base.BaseApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Singleton that loads one interstitial from the network chosen in preferences and shows it on
 * demand. currentState tracks the load so show calls never wait for an ad.
 */
public class AdMobInterstitial extends IAdMobInterstitial {

    /**
     * Built at class load, and no shown code sets it back to null, so create hands out this same
     * object on every call.
     */
    private static AdMobInterstitial interstitial = new AdMobInterstitial();
    private AdMobInterstitial(){}

    /**
     * Shared by both networks, so its value describes the ad of whichever network loaded last.
     */
    private STATE currentState = STATE.NULL;
    /**
     * The Facebook dismissal callback reads this field, so a later showAd call replaces the
     * listener that a pending dismissal will reach.
     */
    private OnAdDismissListener listener;
    private InterstitialAd gInterstitial = null;
    private com.facebook.ads.InterstitialAd fInterstitial = null;

    public static AdMobInterstitial create() {
        if (interstitial ==  null){
            interstitial = new AdMobInterstitial();
        }
        return interstitial;
    }

    @Override
    public void loadAd() {

        // When disabled, the state is left as it was, so a NULL state stays NULL and every showAd
        // releases its caller immediately.
        if (!AdsPreference.isInterstitialEnable()) return;

        final String type = AdsPreference.getInterstitialAdType();
        // Reset first, so a type that matches neither network leaves the state at NULL.
        currentState = STATE.NULL;

        if (type.equals(AdsPreference.FACEBOOK)){

            currentState = STATE.LOADING;
            // Each load creates a new Facebook ad object, replacing the previous one.
            fInterstitial = new com.facebook.ads.InterstitialAd(BaseApplication.getInstance().getApplicationContext(), AdsPreference.getFacebookInterstitialAd());
            fInterstitial.loadAd(
                    fInterstitial.buildLoadAdConfig()
                            .withAdListener(new InterstitialAdListener(){
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // The next load starts before the caller is released, so the
                                    // following show can already find an ad.
                                    loadAd();
                                    if (listener != null) listener.onAdDismiss();
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    // FAILED makes the next showAd start a fresh load instead of
                                    // waiting.
                                    currentState = STATE.FAILED;
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "error");
                                    bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "interstitial");
                                    bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "facebook");
                                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getFacebookInterstitialAd());
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT, adError.getErrorMessage());
                                    BaseApplication.getAnalytics().logEvent("interstitial_error", bundle);
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    // Only this callback makes a Facebook ad showable.
                                    currentState = STATE.LOADED;
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click");
                                    bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "interstitial");
                                    bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "facebook");
                                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getFacebookInterstitialAd());
                                    BaseApplication.getAnalytics().logEvent("interstitial_click", bundle);
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "impression");
                                    bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "interstitial");
                                    bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "facebook");
                                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME,  AdsPreference.getFacebookInterstitialAd());
                                    BaseApplication.getAnalytics().logEvent("interstitial_impression", bundle);
                                }
                            })
                            .build());
        }

        if (type.equals(AdsPreference.GOOGLE)){

            currentState = STATE.LOADING;
            AdRequest request = new AdRequest.Builder().build();

            InterstitialAd.load(
                    BaseApplication.getInstance().getApplicationContext(),
                    AdsPreference.getGoogleInterstitialAd(),
                    request, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            // The ad object is kept until a later successful load replaces it.
                            // currentState decides whether it may be shown; while this field is
                            // null, a LOADED state belongs to the other network.
                            gInterstitial = interstitialAd;
                            currentState = STATE.LOADED;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // The previous gInterstitial stays set, but the FAILED state keeps it
                            // from being shown.
                            currentState = STATE.FAILED;

                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "error");
                            bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "interstitial");
                            bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "google");
                            bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getGoogleInterstitialAd());
                            bundle.putString(FirebaseAnalytics.Param.CONTENT, loadAdError.getMessage());
                            BaseApplication.getAnalytics().logEvent("interstitial_error", bundle);
                        }
                    });
        }
    }

    @Override
    public void showAd(final Activity activity, OnAdDismissListener listener) {
        // Stored in the field for the Facebook callbacks, and also passed by the parameter into
        // the Google callbacks below.
        this.listener = listener;

        final String type = AdsPreference.getInterstitialAdType();
        if (type.equals(AdsPreference.FACEBOOK)) {

            // NULL and FAILED both start a fresh load and release the caller at once, as does an
            // ad loaded for the other network, which leaves no Facebook ad to show.
            if (currentState == STATE.NULL || (currentState == STATE.LOADED && fInterstitial == null)) {
                loadAd();
                this.listener.onAdDismiss();
                return;
            }

            if (currentState == STATE.FAILED) {
                loadAd();
                this.listener.onAdDismiss();
                return;
            }

            // An ad still loading is skipped rather than awaited; the load goes on and serves a
            // later call.
            if (currentState == STATE.LOADING) {
                this.listener.onAdDismiss();
                return;
            }

            // Facebook shows without an activity; its dismissal reaches the listener through the
            // callback set in loadAd.
            if (currentState == STATE.LOADED) fInterstitial.show();
        } else if (type.equals(AdsPreference.GOOGLE)) {

            if (currentState == STATE.NULL || (currentState == STATE.LOADED && gInterstitial == null)){
                loadAd();
                this.listener.onAdDismiss();
                return;
            }

            if (currentState == STATE.FAILED) {
                loadAd();
                this.listener.onAdDismiss();
                return;
            }

            if (currentState == STATE.LOADING) {
                this.listener.onAdDismiss();
                return;
            }

            if (currentState == STATE.LOADED) {
                // In these callbacks listener names the method parameter, which shadows the field,
                // so each Google ad calls back the listener passed to the showAd that showed it.
                gInterstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "failed_to_show");
                        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "interstitial");
                        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "google");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT, adError.getMessage());
                        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME,  AdsPreference.getGoogleInterstitialAd());
                        BaseApplication.getAnalytics().logEvent("interstitial_failed_to_show", bundle);
                        // After a failure to show, a reload starts and then the caller goes on, as
                        // it does after a dismissal.
                        loadAd();
                        listener.onAdDismiss();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        loadAd();
                        listener.onAdDismiss();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "impression");
                        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "interstitial");
                        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "google");
                        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getGoogleInterstitialAd());
                        BaseApplication.getAnalytics().logEvent("interstitial_impression", bundle);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click");
                        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "interstitial");
                        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "google");
                        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getGoogleInterstitialAd());
                        BaseApplication.getAnalytics().logEvent("interstitial_click", bundle);

                    }
                });
                // The state stays LOADED while the ad is on screen and only changes when the
                // dismissal callback calls loadAd.
                gInterstitial.show(activity);
            }
        } else {
            // Any other network has no ad to show, so the caller goes on at once.
            this.listener.onAdDismiss();
        }
    }

    /**
     * Same state checks as the listener version, but with no listener. A LOADING state or an
     * unknown type does nothing, and Google callbacks only log and reload.
     */
    @Override
    public void showAd(final Activity activity) {
        final String type = AdsPreference.getInterstitialAdType();
        if (type.equals(AdsPreference.FACEBOOK)) {

            if (currentState == STATE.NULL || (currentState == STATE.LOADED && fInterstitial == null)) {
                loadAd();
                return;
            }

            if (currentState == STATE.FAILED) {
                loadAd();
                return;
            }

            if (currentState == STATE.LOADED) fInterstitial.show();
        }

        // This is a separate if rather than else-if, but the type equals at most one constant, so
        // at most one branch shows an ad.
        if (type.equals(AdsPreference.GOOGLE)) {

            if (currentState == STATE.NULL || (currentState == STATE.LOADED && gInterstitial == null)){
                loadAd();
                return;
            }

            if (currentState == STATE.FAILED) {
                loadAd();
                return;
            }

            if (currentState == STATE.LOADED) {
                // With no caller waiting, this callback only reloads after a dismissal or a
                // failure to show, besides logging analytics.
                gInterstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "failed_to_show");
                        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "interstitial");
                        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "google");
                        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getGoogleInterstitialAd());
                        BaseApplication.getAnalytics().logEvent("interstitial_failed_to_show", bundle);
                        loadAd();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        loadAd();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "impression");
                        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "interstitial");
                        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "google");
                        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getGoogleInterstitialAd());
                        BaseApplication.getAnalytics().logEvent("interstitial_impression", bundle);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click");
                        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "interstitial");
                        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "google");
                        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME,  AdsPreference.getGoogleInterstitialAd());
                        BaseApplication.getAnalytics().logEvent("interstitial_click", bundle);
                    }
                });
                // Shown over the activity passed in, which must still be on screen for the ad to
                // appear.
                gInterstitial.show(activity);
            }
        }
    }

}
