/*
 * Starts the app through its launcher intent and drives the splash with simulated time. It checks
 * the remote defaults written into AdsPreference, the start of the dashboard once the delay ends,
 * that nothing starts if the splash is left early, and the no-internet dialog when offline.
 * Connectivity is set through the shadow ConnectivityManager.
 */
package com.lorvadex.girlfriendphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvadex.girlfriendphotoeditor.ads.AdsPreference;
import com.lorvadex.girlfriendphotoeditor.ui.activity.DashBoarderActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.LauncherActivity;
import com.lorvadex.girlfriendphotoeditor.ui.dialog.NoInternetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/** The splash, remote config into AdsPreference, the interstitial, the dashboard; and the offline start. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launch() throws Exception {
        // Resolving the launch intent from the package manager makes the test start whichever
        // activity the manifest declares as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; online is a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void onlineSplashStoresRemoteDefaultsAndOpensDashboardAfterFourAndAHalfSeconds() throws Exception {
        // Seeded with values opposite to the expected remote defaults, so the assertions below
        // show that the splash overwrote them.
        AdsPreference.setInterstitialAdType("google");
        AdsPreference.setInterstitialEnable(false);
        Activity splash = launch();

        // At 4400 ms the defaults are stored but nothing has started. Another 100 ms reaches 4500
        // ms, when the dashboard must start.
        ShadowLooper.idleMainLooper(4400, TimeUnit.MILLISECONDS);
        assertEquals("facebook", AdsPreference.getInterstitialAdType());
        assertTrue(AdsPreference.isInterstitialEnable());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashBoarderActivity.class.getName(), next.getComponent().getClassName());
        // New-task plus clear-task leaves no splash on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void splashLeftBeforeTheDelayOpensNothing() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        splash.get().onBackPressed();
        // Destroying the splash before the delay must cancel the pending start: ten more seconds
        // of idle still start nothing.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void offlineShowsNoInternetDialogAndStaysWhenDismissedOffline() throws Exception {
        setOnline(false);
        AdsPreference.setInterstitialAdType("google");
        Activity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoInternetDialog);
        assertTrue(dialog.isShowing());

        // Retry while still offline starts nothing and leaves the seeded ad-type preference
        // untouched.
        dialog.findViewById(R.id.viewRetryButton).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("remote config untouched offline", "google", AdsPreference.getInterstitialAdType());
    }

    @Test
    public void offlineStartGoesOnWhenOnlineAgainAtDismissal() throws Exception {
        setOnline(false);
        Activity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Connectivity returns before the dialog is dismissed. The first idle runs the dismissal,
        // and the second covers the full 4500 ms splash delay.
        setOnline(true);
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        assertEquals(DashBoarderActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
