/*
 * A LinearLayout that holds one banner ad and rebuilds it when a connectivity broadcast reports a
 * network. Attaching to a window registers the receiver and detaching removes it, so a banner is
 * only built while the view is attached. Each connected broadcast runs initView, which reads the
 * enabled flag and the network type from AdsPreference. It then swaps any existing child for a new
 * Facebook or Google banner. Load errors, clicks and impressions are each logged to analytics,
 * tagged with the adSource attribute given in the layout.
 */
package com.lorvadex.girlfriendphotoeditor.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.base.BaseApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdMobBanner extends LinearLayout {

    /**
     * Matches the system connectivity-change broadcast that drives every call to initView.
     */
    final private IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    final private String activity;

    public AdMobBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The adSource attribute names the screen. It is reported as the ad source in every
        // analytics event and is null when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdMobBanner);
        activity = a.getString(R.styleable.AdMobBanner_adSource);
        a.recycle();
    }

    /**
     * Runs on each connected broadcast, not from the constructor, so no ad exists until such a
     * broadcast arrives while attached. A type that matches neither network constant leaves the
     * current children as they are.
     */
    private void initView(){

        // GONE also removes the view from layout, so a disabled banner takes no space on screen.
        if (!AdsPreference.isBannerEnable()){
            setVisibility(GONE);
            return;
        }

        // The type is read on every call, so a change in preferences takes effect at the next
        // connectivity broadcast.
        final String type =  AdsPreference.getBannerAdType();

        if (type.equals(AdsPreference.FACEBOOK)){

            //create and show a banner ad
            AdView bannerAd = new AdView(getContext(), AdsPreference.getFacebookBannerAd(), AdSize.BANNER_HEIGHT_50);

            bannerAd.loadAd(
                    bannerAd.buildLoadAdConfig()
                            .withAdListener(new AdListener(){
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    // Error events also carry the network's message under CONTENT,
                                    // which click and impression events leave out.
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "banner");
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT, adError.getErrorMessage());
                                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "facebook");
                                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getFacebookBannerAd());
                                    BaseApplication.getAnalytics().logEvent("banner_error", bundle);
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "banner");
                                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "facebook");
                                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getFacebookBannerAd());
                                    BaseApplication.getAnalytics().logEvent("banner_click", bundle);
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "banner");
                                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "facebook");
                                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME,  AdsPreference.getFacebookBannerAd());
                                    BaseApplication.getAnalytics().logEvent("banner_impression", bundle);
                                }
                            })
                            .build());

            // Clearing first keeps repeated broadcasts from stacking several banners in this
            // layout.
            removeAllViews();
            addView(bannerAd);
        }

        if (type.equals(AdsPreference.GOOGLE)){

            AdRequest request = new AdRequest.Builder().build();
            // The Google view is built in code, so the unit id and size are set here before
            // loadAd, as the SDK expects.
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(getContext());
            adView.setAdUnitId(AdsPreference.getGoogleBannerAd());
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            // Mirrors the Facebook events with the same event names, but with CONTENT_TYPE set to
            // google and the Google unit id.
            adView.setAdListener(new com.google.android.gms.ads.AdListener(){
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "banner");
                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "google");
                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getGoogleBannerAd());
                    BaseApplication.getAnalytics().logEvent("banner_impression", bundle);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "banner");
                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "google");
                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getGoogleBannerAd());
                    BaseApplication.getAnalytics().logEvent("banner_click", bundle);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "banner");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT, loadAdError.getMessage());
                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "google");
                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getGoogleBannerAd());
                    BaseApplication.getAnalytics().logEvent("banner_error", bundle);

                }
            });
            // The load starts before the view is added. The old banner is removed only now, so it
            // stays visible until this point.
            adView.loadAd(request);
            removeAllViews();
            addView(adView);
        }

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here pairs with the unregister in onDetachedFromWindow; a receiver must be
        // registered before it can be unregistered.
        getContext().registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, no broadcast can rebuild the banner of a view that is off screen.
        getContext().unregisterReceiver(broadcastReceiver);
    }

    final private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A disconnect broadcast does nothing, so an existing banner stays in place; each new
            // connection builds a fresh one.
            if (isConnected(context))
                initView();
        }
    };

    /**
     * A null active network, for example with no network at all, counts as disconnected, while
     * connecting counts as connected.
     */
    private boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}
