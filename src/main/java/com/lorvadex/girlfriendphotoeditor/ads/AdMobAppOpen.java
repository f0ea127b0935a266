/*
 * Shows an app-open ad each time the whole process comes back to the foreground. The constructor
 * starts Mobile Ads, registers for activity callbacks to track the visible activity, and observes
 * the process lifecycle, whose ON_START event calls show. The show method presents the cached ad
 * in the tracked activity. When an ad is already on screen or none is cached, it starts a load and
 * releases the caller at once. A dismissal or a failure to show clears the cached ad and requests
 * the next one, so at most one ad is held at a time.
 */
package com.lorvadex.girlfriendphotoeditor.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.lorvadex.girlfriendphotoeditor.base.BaseApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdMobAppOpen implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Set once the ad is on screen and cleared on dismissal, so a second ON_START during that time
     * does not try to show again.
     */
    private boolean isAdShowing = false;
    /**
     * Null until a load succeeds, and cleared after each dismissal or failure to show; a non-null
     * value means an ad is ready.
     */
    private AppOpenAd mAppOpenAd;
    /**
     * The activity most recently started or resumed, used as the host window for show.
     */
    private Activity currentActivity;

    /**
     * Each call builds a new instance, and its constructor registers that instance with the
     * application and the process lifecycle before the first ad request is made.
     */
    public static AdMobAppOpen init(){
        AdMobAppOpen adMobAppOpen = new AdMobAppOpen();
        adMobAppOpen.loadAd();
        return adMobAppOpen;
    }

    private AdMobAppOpen() {
        MobileAds.initialize(BaseApplication.getInstance());
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void loadAd(){

        // With app-open ads disabled nothing is cached, so every show just calls its listener.
        if (!AdsPreference.isAppOpenEnable()) return;

        // A cached ad is kept rather than replaced, which makes loadAd cheap to call after each
        // show attempt.
        if(isAvailable()) return;

        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                super.onAdLoaded(appOpenAd);
                mAppOpenAd = appOpenAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        };

        AdRequest request = new AdRequest.Builder().build();

        // The load is asynchronous, and only the callback fills mAppOpenAd. A show that comes
        // right after this call still finds no ad and lets the caller go on.
        AppOpenAd.load(
                BaseApplication.getInstance() , AdsPreference.getGoogleAppOpenAd(), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);

    }

    public void show(OnAdDismissListener listener){
        // When an ad is showing, mAppOpenAd is still set, so the loadAd call returns at its
        // isAvailable check and does not start a second request.
        if (isAdShowing() || !isAvailable()){
            loadAd();
            if (listener!=null) listener.onAdDismiss();
            return;
        }

        mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // The failed ad is dropped, so loadAd fetches a fresh one.
                mAppOpenAd = null;
                if (listener !=null) listener.onAdDismiss();
                loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                isAdShowing = true;
            }


            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                mAppOpenAd = null;
                isAdShowing = false;
                if (listener !=null) listener.onAdDismiss();
                loadAd();
            }
        });

        // The ad appears over the last started or resumed activity; its callbacks then clear state
        // and reload.
        mAppOpenAd.show(currentActivity);
    }

    private boolean isAdShowing(){
        return isAdShowing;
    }

    private boolean isAvailable(){
        return mAppOpenAd != null;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Both started and resumed update the target, so returning to an existing activity also
        // counts.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the tracked activity is forgotten; an older one finishing leaves the current one.
        if (currentActivity == activity) currentActivity = null;
    }


    /**
     * ProcessLifecycleOwner sends ON_START when the first activity starts after the app was in the
     * background. Passing null means nothing waits on the outcome.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        show(null);
    }

}
