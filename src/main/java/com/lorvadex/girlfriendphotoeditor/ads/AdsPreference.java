/*
 * Stores the ad configuration in a private SharedPreferences file named ads_data: a unit ID for
 * each network and format, an on/off flag for each format, and which network serves interstitial,
 * banner and native ads. All members are static and share one preferences field that init sets.
 * Until init runs, getters return their built-in defaults and setters do nothing. Ad views such as
 * AdMobNative read these values each time they start a load, so a change takes effect on their
 * next request.
 */
package com.lorvadex.girlfriendphotoeditor.ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class AdsPreference {

    /**
     * Ad type values; AdMobNative compares the stored native type to these with equals, so any
     * other stored string means no native ad is requested.
     */
    public static final String FACEBOOK = "facebook", GOOGLE = "google";

    /**
     * The private constructor leaves the class usable only through its static members.
     */
    private AdsPreference() {
    }

    /**
     * Null until init has run; every getter and setter checks it before use.
     */
    private static SharedPreferences preferences;

    /**
     * Should run before any ad view loads; calling it again rebinds to the same named file.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("ads_data", Context.MODE_PRIVATE);
    }

    @NonNull
    public static String getGoogleInterstitialAd() {
        // Each ID getter returns the stored value, or the built-in default when the key is missing
        // or when init has not run.
        return preferences != null ? preferences.getString("_g_interstitial", "ca-app-pub-3940256099942544/1033173712") : "ca-app-pub-3940256099942544/1033173712";
    }

    @NonNull
    static String getGoogleNativeAd() {
        return preferences != null ? preferences.getString("_g_native", "ca-app-pub-3940256099942544/2247696110") : "ca-app-pub-3940256099942544/2247696110";
    }

    @NonNull
    static String getGoogleBannerAd() {
        return preferences != null ? preferences.getString("_g_banner", "ca-app-pub-3940256099942544/6300978111") : "ca-app-pub-3940256099942544/6300978111";
    }

    @NonNull
    static String getGoogleAppOpenAd() {
        return preferences != null ? preferences.getString("_g_app_open", "ca-app-pub-3940256099942544/3419835294") : "ca-app-pub-3940256099942544/3419835294";
    }

    @NonNull
    static String getFacebookNativeBannerAd() {
        return preferences != null ? preferences.getString("_f_native", "YOUR_FACEBOOK_NATIVE_BANNER_PLACEMENT_ID") : "YOUR_FACEBOOK_NATIVE_BANNER_PLACEMENT_ID";
    }

    @NonNull
    static String getFacebookBannerAd() {
        return preferences != null ? preferences.getString("_f_banner", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID") : "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    }

    @NonNull
    public static String getFacebookInterstitialAd() {
        return preferences != null ? preferences.getString("_f_interstitial", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID") : "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
    }

    /**
     * Format flags default to true, so a format stays on unless it is disabled explicitly.
     */
    public static boolean isInterstitialEnable() {
        return preferences != null ? preferences.getBoolean("_interstitial_enable", true) : true;
    }

    static boolean isBannerEnable() {
        return preferences != null ? preferences.getBoolean("_banner_enable", true) : true;
    }

    static boolean isNativeEnable() {
        return preferences != null ? preferences.getBoolean("_native_enable", true) : true;
    }

    static boolean isAppOpenEnable() {
        return preferences != null ? preferences.getBoolean("_app_open_enable", true) : true;
    }

    /**
     * All three ad type getters default to FACEBOOK.
     */
    public static String getInterstitialAdType() {
        return preferences != null ? preferences.getString("_interstitial_ad_type", FACEBOOK) : FACEBOOK;
    }

    static String getBannerAdType() {
        return preferences != null ? preferences.getString("_banner_ad_type", FACEBOOK) : FACEBOOK;
    }

    static String getNativeAdType() {
        return preferences != null ? preferences.getString("_native_ad_type", FACEBOOK) : FACEBOOK;
    }


    /**
     * Setters write with apply, which updates the in-memory values at once and saves to disk in
     * the background; before init the value is discarded without error.
     */
    public static void setGoogleInterstitialAd(String id) {
        if (preferences != null)
            preferences.edit().putString("_g_interstitial", id).apply();
    }

    public static void setGoogleNativeAd(String id) {
        if (preferences != null)
            preferences.edit().putString("_g_native", id).apply();
    }

    public static void setGoogleBannerAd(String id) {
        if (preferences != null)
            preferences.edit().putString("_g_banner", id).apply();
    }

    public static void setGoogleAppOpenAd(String id) {
        if (preferences != null)
            preferences.edit().putString("_g_app_open", id).apply();
    }

    public static void setFacebookInterstitialAd(String id) {
        if (preferences != null)
            preferences.edit().putString("_f_interstitial", id).apply();
    }

    public static void setFacebookNativeBannerAd(String id) {
        if (preferences != null)
            preferences.edit().putString("_f_native", id).apply();
    }

    public static void setFacebookBannerAd(String id) {
        if (preferences != null)
            preferences.edit().putString("_f_banner", id).apply();
    }

    public static void setInterstitialEnable(boolean b) {
        if (preferences != null)
            preferences.edit().putBoolean("_interstitial_enable", b).apply();
    }

    public static void setBannerEnable(boolean b) {
        if (preferences != null)
            preferences.edit().putBoolean("_banner_enable", b).apply();
    }

    public static void setNativeEnable(boolean b) {
        if (preferences != null)
            preferences.edit().putBoolean("_native_enable", b).apply();
    }

    public static void setAppOpenEnable(boolean b) {
        if (preferences != null)
            preferences.edit().putBoolean("_app_open_enable", b).apply();
    }

    /**
     * Any string is stored as given, and the matching getter returns it unchanged.
     */
    public static void setInterstitialAdType(String id) {
        if (preferences != null)
            preferences.edit().putString("_interstitial_ad_type", id).apply();
    }

    public static void setBannerAdType(String id) {
        if (preferences != null)
            preferences.edit().putString("_banner_ad_type", id).apply();
    }

    public static void setNativeAdType(String id) {
        if (preferences != null)
            preferences.edit().putString("_native_ad_type", id).apply();
    }
}
