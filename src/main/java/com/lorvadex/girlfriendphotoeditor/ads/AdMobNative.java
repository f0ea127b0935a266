/*
 * Shows one native ad inside this LinearLayout, loaded from Facebook Audience Network or Google
 * AdMob according to the stored ad type, and logs clicks, impressions and load errors to Firebase
 * Analytics. Loading is driven by connectivity: the view registers a receiver when it is attached
 * to a window and removes it when detached, and each broadcast that arrives while a network is up
 * runs initView. initView reads the on/off flag, the network choice and the unit IDs from
 * AdsPreference at request time, so AdsPreference.init should have run or the built-in defaults
 * apply. A loaded ad replaces every child of this layout, so a later load swaps out the earlier
 * ad.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.base.BaseApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class AdMobNative extends LinearLayout {

    /**
     * Matches connectivity-change broadcasts; it is used only when the receiver is registered on
     * attach.
     */
    private final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * initView is reached only through this receiver, so an ad is requested only after a broadcast
     * finds an active network that is connected or connecting. A broadcast that arrives while
     * offline does nothing, and every reconnect starts a fresh load.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isConnected(context)) {
                initView();
            }
        }
    };
    /**
     * Screen name from the adSource XML attribute, sent as AD_SOURCE in every analytics event from
     * both networks.
     */
    private final String activity;

    public AdMobNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads this view's custom styleable attributes; the TypedArray is recycled as soon as the
        // single string is read, as the platform requires.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdMobNative);
        // The screen name is null when the layout omits adSource, and ad_source is then logged as
        // null.
        activity = typedArray.getString(R.styleable.AdMobNative_adSource);
        typedArray.recycle();
    }

    /**
     * Requests one ad from the network named by AdsPreference.getNativeAdType. The two network
     * branches are separate ifs, and the stored type is a single string, so at most one runs; a
     * type that matches neither constant loads nothing and leaves the view as it is.
     */
    private void initView() {

        // When native ads are disabled the view collapses to GONE and no request is made; no code
        // here sets it visible again.
        if (!AdsPreference.isNativeEnable()) {
            setVisibility(View.GONE);
            return;
        }

        String nativeAdType = AdsPreference.getNativeAdType();

        // The stored type defaults to FACEBOOK, so this branch runs until the type is set to
        // something else.
        if (nativeAdType.equals(AdsPreference.FACEBOOK)) {
            // The placement ID is read from AdsPreference on each call, so a changed ID takes
            // effect on the next load.
            final NativeBannerAd nativeBannerAd = new NativeBannerAd(getContext(), AdsPreference.getFacebookNativeBannerAd());
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    // The error event also carries the SDK's error message as CONTENT, which the
                    // click and impression events leave out.
                    Bundle bundle = new Bundle();

                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "error");
                    bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "native");
                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                    bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "facebook");
                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getFacebookNativeBannerAd());
                    bundle.putString(FirebaseAnalytics.Param.CONTENT, adError.getErrorMessage());

                    BaseApplication.getAnalytics().logEvent("native_error", bundle);
                }

                // Ignores callbacks for any ad object other than the one this request created. It
                // then clears any earlier view registration on the ad, builds the banner inside a
                // new NativeAdLayout, and installs that layout as this view's only child.
                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }
                    // Inflate Native Banner Ad into Container
                    nativeBannerAd.unregisterView();

                    // Add the Ad view into the ad container.
                    NativeAdLayout nativeAdLayout = new NativeAdLayout(getContext());
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflate the Ad view.
                    // attachToRoot is false so the root's XML layout params are kept, and the view
                    // is added by hand on the next lines.
                    RelativeLayout adView = (RelativeLayout) inflater.inflate(R.layout.layout_facebook_native_banner, nativeAdLayout, false);
                    // Clearing first keeps the new NativeAdLayout holding only the inflated
                    // banner.
                    nativeAdLayout.removeAllViews();
                    nativeAdLayout.addView(adView);
                    RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                    // The AdChoices control is built from the ad and its NativeAdLayout and placed
                    // at index 0 of the emptied ad_choices_container.
                    AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeBannerAd, nativeAdLayout);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);
                    // Set the Text.
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);

                    MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                    // INVISIBLE rather than GONE keeps the button's space in the layout when the
                    // ad has no call to action.
                    nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                    nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                    nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                    sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                    // Create a list of clickable views
                    List<View> clickableViews = new ArrayList<>();
                    // Only the title and the call-to-action button respond to clicks; the icon is
                    // passed to the SDK separately as the media view.
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // Register the Title and CTA button to listen for clicks.
                    nativeBannerAd.registerViewForInteraction(
                            adView,
                            nativeAdIconView,
                            clickableViews);
                    // Replacing all children means a reload after a reconnect swaps the old ad out
                    // rather than stacking a second one.
                    AdMobNative.this.removeAllViews();
                    AdMobNative.this.addView(nativeAdLayout);
                }

                @Override
                public void onAdClicked(Ad ad) {

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click");
                    bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "native");
                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                    bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "facebook");
                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getFacebookNativeBannerAd());

                    BaseApplication.getAnalytics().logEvent("native_click", bundle);

                }

                // The impression event is sent when the Facebook SDK reports an impression, not
                // when the view is added to the layout.
                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "impression");
                    bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "native");
                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                    bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "facebook");
                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getFacebookNativeBannerAd());

                    BaseApplication.getAnalytics().logEvent("native_impression", bundle);
                }

            };

            // Request an ad
            nativeBannerAd.loadAd(
                    nativeBannerAd.buildLoadAdConfig()
                            .withAdListener(nativeAdListener)
                            .build());
        }

        if (nativeAdType.equals(AdsPreference.GOOGLE)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // forNativeAd receives the loaded ad and builds the view; the listener attached after
            // it only reports events to analytics and logcat.
            AdLoader adLoader = new AdLoader.Builder(getContext(), AdsPreference.getGoogleNativeAd()).forNativeAd(nativeAd -> {

                // Inflated with a null parent, so the XML root's layout params are not applied;
                // the view is added to this layout once it is filled in.
                NativeAdView adView = (NativeAdView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.layout_admob_native, null);
                // Registering each asset view on NativeAdView lets the SDK track it; the getters
                // used below return these same views.
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                // A missing icon is hidden with GONE so it takes no space.
                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                // Call-to-action and headline text are set only when present; otherwise the text
                // from the inflated layout stays.
                if (nativeAd.getCallToAction() != null) {
                    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getHeadline() != null) {
                    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                }


                // Star rating and advertiser take precedence over the body: if either is present
                // the body is hidden. Example: a rating of 4.5 with no advertiser sets the bar to
                // 4.5 and leaves the advertiser text untouched. With neither, a non-null body is
                // shown and the rating and advertiser views are hidden; with none of the three,
                // visibilities stay as inflated.
                if (nativeAd.getStarRating() != null || nativeAd.getAdvertiser() != null) {
                    adView.getBodyView().setVisibility(View.GONE);
                    if (nativeAd.getStarRating() != null) {
                        ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    }
                    if (nativeAd.getAdvertiser() != null) {
                        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    }

                } else if (nativeAd.getBody() != null) {
                    adView.getStarRatingView().setVisibility(View.GONE);
                    adView.getAdvertiserView().setVisibility(View.GONE);
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                }
                // The ad is handed to the view only after every asset view has been filled, and
                // just before the view is shown.
                adView.setNativeAd(nativeAd);
                AdMobNative.this.removeAllViews();
                AdMobNative.this.addView(adView);
            }).withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click");
                    bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "native");
                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                    bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "google");
                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getGoogleNativeAd());

                    BaseApplication.getAnalytics().logEvent("native_click", bundle);

                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "impression");
                    bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "native");
                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                    bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "google");
                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getGoogleNativeAd());

                    BaseApplication.getAnalytics().logEvent("native_impression", bundle);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Besides the analytics event, the full error text goes to logcat.
                    super.onAdFailedToLoad(loadAdError);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "error");
                    bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, "native");
                    bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, activity);
                    bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "google");
                    bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdsPreference.getGoogleNativeAd());
                    bundle.putString(FirebaseAnalytics.Param.CONTENT, loadAdError.getMessage());

                    BaseApplication.getAnalytics().logEvent("native_error", bundle);

                    Log.d("TAG___", "onError: " + loadAdError.toString());
                }
            }).build();

            adLoader.loadAd(adRequest);
        }

    }

    /**
     * Registering here means connectivity broadcasts, and so ad loads, are received only while the
     * view is attached to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Removes the same receiver instance that onAttachedToWindow registered, so no broadcasts
     * reach it after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Uses the NetworkInfo API: true only when there is an active network that is connected or
     * connecting, and false when no network is active.
     */
    private boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

    }
}
