/*
 * Sets up process-wide services at start-up and exposes them through static accessors. onCreate
 * stores the singleton and analytics handle, then initializes ad preferences, the downloader, the
 * native string library and the rating prompt. The static getters read strings from that native
 * library, so they work only after onCreate has run. getQuery combines the native API key with a
 * Retrofit client to request background images as Background results. initConfig, which onCreate
 * does not call itself, copies fetched remote config values into AdsPreference, then starts the
 * matching ad SDK and loads an interstitial.
 */
package com.lorvadex.girlfriendphotoeditor.base;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.lorvadex.girlfriendphotoeditor.Network.RetrofitClient;
import com.lorvadex.girlfriendphotoeditor.Network.RetrofitClientInterface;
import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobAppOpen;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.lorvadex.girlfriendphotoeditor.ads.AdsPreference;
import com.lorvadex.girlfriendphotoeditor.model.Background;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.kobakei.ratethisapp.RateThisApp;

import retrofit2.Call;

public class BaseApplication extends Application {
    /**
     * Assigned in onCreate and null before it; the remote config callback reads it through
     * getInstance.
     */
    private static BaseApplication instance;
    /**
     * Created in onCreate; every static URL and key getter below dereferences it.
     */
    private static BaseLibrary mLibrary;
    private static FirebaseAnalytics mAnalytics;

    public static BaseApplication getInstance() {
        return instance;
    }
    public static FirebaseAnalytics getAnalytics() {
        return mAnalytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        AdsPreference.init(getApplicationContext());

        //Configure download manager
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();
        // The 30_000 timeouts built above are in milliseconds, so reads and connects give up after
        // 30 seconds for downloads started after this initialization.
        PRDownloader.initialize(getApplicationContext(), config);

        //JNI
        mLibrary = new BaseLibrary();

        //Rate
        RateThisApp.Config rateConfig = new RateThisApp.Config(10, 5);
        // Config receives thresholds of 10 install days and 5 launches; these calls set the dialog
        // title, the message and the labels of its three buttons.
        rateConfig.setTitle(R.string.rate_title);
        rateConfig.setMessage(R.string.rate_message);
        rateConfig.setYesButtonText(R.string.rate_ok);
        rateConfig.setNoButtonText(R.string.rate_cancel);
        rateConfig.setCancelButtonText(R.string.rate_later);
        // The store link is built from the running package name, so it follows whichever
        // application id is installed.
        rateConfig.setUrl("https://play.google.com/store/apps/details?id=" +  getPackageName());
        RateThisApp.init(rateConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Running this before onCreate lets classes in secondary dex files load during start-up on
        // platforms without built-in multidex support.
        MultiDex.install(this);
    }

    /**
     * These getters forward to mLibrary, so they must not run before onCreate has created it.
     */
    public static String getGirlsImages(){
        return mLibrary.getGirlsURL();
    }
    public static String getStickerImages(){ return mLibrary.getStickerURL(); }
    public static String getSkipAPI(){ return mLibrary.getSkipAPI(); }
    public static String getPixabayAPI(){ return mLibrary.getPixabayAPI(); }
    public static String getPixabayAPIKEY(){ return mLibrary.getPixabayAPIKEY(); }
    /**
     * Creates a new service proxy on each call and returns an unexecuted Call carrying the native
     * API key, the query q, the page and fixed search arguments; the caller must enqueue or
     * execute it.
     */
    public static Call<Background> getQuery(String q, int page) {
        RetrofitClientInterface pixabay = RetrofitClient.getBackgroundImageClient().create(RetrofitClientInterface.class);
        return pixabay.getBackgrounds(getPixabayAPIKEY(), q, "backgrounds", "photo", "popular", page, 30, true);
    }

    //Remote config
    public void initConfig() {
        FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetched values are reused for 3600 seconds, so a fetchAndActivate within an hour of the
        // last fetch activates cached values instead of contacting the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        mRemoteConfig.setConfigSettingsAsync(configSettings);
        // Values from this XML resource back any key the server has not supplied.
        mRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The listener runs asynchronously; if the task fails, nothing is written and
        // AdsPreference keeps its previous values.
        mRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Boolean.valueOf yields true only for "true" in any letter case, so an empty or
                // misspelled value stores false.
                AdsPreference.setInterstitialEnable(Boolean.valueOf(mRemoteConfig.getString("_interstitial_enable")));
                AdsPreference.setBannerEnable(Boolean.valueOf(mRemoteConfig.getString("_banner_enable")));
                AdsPreference.setNativeEnable(Boolean.valueOf(mRemoteConfig.getString("_native_enable")));
                AdsPreference.setAppOpenEnable(Boolean.valueOf(mRemoteConfig.getString("_app_open_enable")));
                AdsPreference.setInterstitialAdType(mRemoteConfig.getString("_interstitial_ad_type"));
                AdsPreference.setBannerAdType(mRemoteConfig.getString("_banner_ad_type"));
                AdsPreference.setNativeAdType(mRemoteConfig.getString("_native_ad_type"));
                AdsPreference.setGoogleInterstitialAd(mRemoteConfig.getString("_g_interstitial"));
                AdsPreference.setGoogleNativeAd(mRemoteConfig.getString("_g_native"));
                AdsPreference.setGoogleBannerAd(mRemoteConfig.getString("_g_banner"));
                AdsPreference.setGoogleAppOpenAd(mRemoteConfig.getString("_g_app_open"));
                AdsPreference.setFacebookInterstitialAd(mRemoteConfig.getString("_f_interstitial"));
                AdsPreference.setFacebookNativeBannerAd(mRemoteConfig.getString("_f_native_banner"));
                AdsPreference.setFacebookBannerAd(mRemoteConfig.getString("_f_banner"));
                // SDK start-up depends only on the interstitial type; a value matching neither
                // FACEBOOK nor GOOGLE starts no SDK, but the interstitial load below still runs.
                String type = AdsPreference.getInterstitialAdType();

                if (type.equals(AdsPreference.FACEBOOK)) {
                    AudienceNetworkAds.initialize(BaseApplication.getInstance());
                }

                if (type.equals(AdsPreference.GOOGLE)) {
                    MobileAds.initialize(BaseApplication.getInstance());
                    // App-open setup happens only on the GOOGLE path, after MobileAds
                    // initialization.
                    AdMobAppOpen.init();
                }
                // Runs for every ad type once the fetch succeeds, using the settings just stored.
                AdMobInterstitial.create().loadAd();
            }
        });
    }
}
