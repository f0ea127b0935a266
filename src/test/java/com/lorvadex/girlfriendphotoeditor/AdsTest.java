/*
 * Robolectric tests of the ad layer: the banner in the preview screen, the native ad in the
 * dashboard, the interstitial's states and the remote-config defaults. Ad outcomes are seen only
 * as lines under the "FirebaseAnalytics" log tag, which events counts. AdsPreference setters
 * switch the network and the enable flags between steps, and the main looper is idled before each
 * count so that posted loads have run. Nothing in a test clears the log, so each count includes
 * every earlier step of that test.
 */
package com.lorvadex.girlfriendphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.lorvadex.girlfriendphotoeditor.ads.AdMobBanner;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobNative;
import com.lorvadex.girlfriendphotoeditor.ads.AdsPreference;
import com.lorvadex.girlfriendphotoeditor.base.BaseApplication;
import com.lorvadex.girlfriendphotoeditor.ui.activity.DashBoarderActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The banner and native views, the interstitial's states, AdsPreference and initConfig. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The Robolectric application; its connectivity service and broadcasts reach every activity
     * the test builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Analytics events logged so far whose line starts with {@code event} and holds every part. */
    private static long events(String event, String... parts) {
        // A line counts only if it begins with the event name followed by " {", so an event whose
        // name merely starts with the same text is not counted. Parts may match anywhere in the
        // line, and with no parts allMatch is true, so every line of that event counts.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.startsWith(event + " {")
                && Arrays.stream(parts).allMatch(l.msg::contains)).count();
    }

    /**
     * Depth-first search that checks the root first and returns the first match, or null when the
     * tree holds no view of that type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        // The ViewGroup test is part of the loop condition, so a leaf view runs no iterations and
        // falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Both activities go through the full lifecycle. The banner comes from the preview screen at
     * index 0 and the native view from the dashboard at index 1, and the tests rely on these
     * positions.
     */
    private View[] adViews() {
        Activity dashboard = Robolectric.buildActivity(DashBoarderActivity.class).setup().get();
        Activity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        return new View[]{find(preview.getWindow().getDecorView(), AdMobBanner.class),
                find(dashboard.getWindow().getDecorView(), AdMobNative.class)};
    }

    /**
     * Idling after the broadcast runs the receivers and any load they post before the test
     * asserts.
     */
    private void connectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void adViewsLoadOnConnectivityWhenOnlineAndLogTheirNoFill() {
        View[] views = adViews();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the default online network so it can be restored after the offline step.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network means offline, so the broadcast must start no load and no error
        // event may appear.
        shadowOf(manager).setActiveNetworkInfo(null);
        connectivityChange();
        assertEquals(0, events("banner_error") + events("native_error"));

        shadowOf(manager).setActiveNetworkInfo(online);
        // Neither network fills in the test, so each load logs one error carrying the screen as
        // ad_source and "=" plus the type. The type part keeps the two networks' lines apart,
        // which is why each count is 1.
        for (String type : new String[]{AdsPreference.FACEBOOK, AdsPreference.GOOGLE}) {
            AdsPreference.setBannerAdType(type);
            AdsPreference.setNativeAdType(type);
            connectivityChange();
            assertEquals(type, 1, events("banner_error", "ad_source=PreviewActivity", "=" + type));
            assertEquals(type, 1, events("native_error", "ad_source=DashBoarderActivity", "=" + type));
            // After a second load the container still has one child, so a new banner replaces the
            // old one rather than stacking beside it.
            assertEquals("one banner at a time", 1, ((ViewGroup) views[0]).getChildCount());
        }
        // Of the two banner errors, exactly one names the 320x50 size.
        assertEquals("a banner a phone's width holds", 1, events("banner_error", "(320x50)"));
    }

    @Test
    public void disabledAdViewsAreHiddenAndLoadNothing() {
        // The flags are set before the activities are built, so the views are created already
        // disabled.
        AdsPreference.setBannerEnable(false);
        AdsPreference.setNativeEnable(false);
        View[] views = adViews();
        // The banner is still visible on creation; it is hidden only once a connectivity change is
        // handled.
        assertEquals(View.VISIBLE, views[0].getVisibility());
        connectivityChange();
        assertEquals(View.GONE, views[0].getVisibility());
        assertEquals(View.GONE, views[1].getVisibility());
        // No error event means neither disabled view attempted a load.
        assertEquals(0, events("banner_error") + events("native_error"));
    }

    @Test
    public void interstitialReleasesItsCallerAtOnceInEveryReachableState() {
        // A single instance is taken through every state for each network. The count lives in an
        // array so the lambdas can increment it.
        AdMobInterstitial ad = AdMobInterstitial.create();
        int[] released = {0};
        for (String type : new String[]{AdsPreference.FACEBOOK, AdsPreference.GOOGLE}) {
            String platform = "ad_platform=" + type;
            // Per-network asserts are relative to this value. Two networks at four releases each,
            // plus the final show, give 9.
            int before = released[0];
            AdsPreference.setInterstitialAdType(type);
            ad.loadAd();
            // Right after loadAd the ad is still LOADING, and the callback must run before the
            // looper idles, that is, synchronously.
            ad.showAd(null, () -> released[0]++);
            assertEquals("LOADING releases", before + 1, released[0]);
            ShadowLooper.idleMainLooper();
            // Idling lets the pending load fail with no fill. One error proves that showing during
            // LOADING did not start a second request.
            assertEquals("LOADING starts no second load", 1, events("interstitial_error", platform));

            // The ad is now FAILED: showing releases the caller and starts a new load, so the
            // error count reaches 2 after idling.
            ad.showAd(null, () -> released[0]++);
            assertEquals("FAILED releases", before + 2, released[0]);
            ShadowLooper.idleMainLooper();
            assertEquals("FAILED loads again", 2, events("interstitial_error", platform));

            // Loading with type "none" leaves no ad object, the NULL state. Restoring the real
            // type before showAd makes the load that showAd triggers use the network, which gives
            // the third error.
            AdsPreference.setInterstitialAdType("none");
            ad.loadAd();
            AdsPreference.setInterstitialAdType(type);
            ad.showAd(null, () -> released[0]++);
            assertEquals("NULL releases", before + 3, released[0]);
            ShadowLooper.idleMainLooper();
            assertEquals("NULL loads", 3, events("interstitial_error", platform));

            // While disabled, showAd still releases the caller, but the error count stays at 3.
            AdsPreference.setInterstitialEnable(false);
            ad.showAd(null, () -> released[0]++);
            assertEquals("disabled releases", before + 4, released[0]);
            ShadowLooper.idleMainLooper();
            assertEquals("disabled loads nothing", 3, events("interstitial_error", platform));
            AdsPreference.setInterstitialEnable(true);
        }
        // The type is left at "none", and showing must still release: 4 + 4 + 1 = 9.
        AdsPreference.setInterstitialAdType("none");
        ad.showAd(null, () -> released[0]++);
        assertEquals("another network releases", 9, released[0]);
    }

    @Test
    public void initConfigStoresEveryRemoteDefaultOverStoredValues() throws Exception {
        // Defaults before any config is applied: interstitials are enabled and use facebook.
        assertTrue(AdsPreference.isInterstitialEnable());
        assertEquals("facebook", AdsPreference.getInterstitialAdType());
        Map<String, String> remote = new HashMap<>();
        // The expected map comes from the defaults XML. The text of each key element is remembered
        // and the following value text is stored under it. The "_native_banner" suffix is renamed
        // "_native" so that the keys match the names compared in the stored preferences.
        XmlResourceParser xml = app.getResources().getXml(R.xml.remote_config_defaults);
        String tag = null, key = null;
        for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            // tag holds the latest start tag, so each text event is attributed to the element that
            // encloses it.
            if (e == XmlPullParser.START_TAG) tag = xml.getName();
            else if (e == XmlPullParser.TEXT && "key".equals(tag)) key = xml.getText().replace("_native_banner", "_native");
            else if (e == XmlPullParser.TEXT && "value".equals(tag)) remote.put(key, xml.getText());
        }
        // 14 distinct keys; two keys that became equal after renaming would lower this count.
        assertEquals(14, remote.size());
        // Every expected key in "ads_data" is first set to "stored". The getter returning "stored"
        // shows that AdsPreference reads this file.
        SharedPreferences stored = app.getSharedPreferences("ads_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = stored.edit();
        remote.keySet().forEach(k -> editor.putString(k, "stored"));
        // commit writes synchronously, so the seeded values are in place before initConfig runs.
        editor.commit();
        assertEquals("stored", AdsPreference.getGoogleInterstitialAd());

        ((BaseApplication) app).initConfig();
        ShadowLooper.idleMainLooper();
        // Each seeded value must be replaced by its XML default. Values are compared as strings
        // because the stored types can differ.
        remote.forEach((k, v) -> assertEquals(k, v, String.valueOf(stored.getAll().get(k))));
        // One facebook interstitial error shows that initConfig also started an interstitial load
        // with the new defaults.
        assertEquals("interstitial loaded (no fill)", 1, events("interstitial_error", "ad_platform=facebook"));
    }
}
