/*
 * A full-screen splash that checks for a network connection and initializes the app configuration.
 * After a 4.5-second delay it opens DashBoarderActivity as a new task. Without a connection it
 * shows NoInternetDialog and checks again once, when the dialog is dismissed; if the device is
 * still offline, nothing more happens. The delayed runnable goes through the interstitial ad
 * helper and starts the dashboard from its callback, and onDestroy removes any run still pending.
 */
package com.lorvadex.girlfriendphotoeditor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.lorvadex.girlfriendphotoeditor.base.BaseApplication;
import com.lorvadex.girlfriendphotoeditor.ui.dialog.NoInternetDialog;
import com.lorvadex.girlfriendphotoeditor.utilities.NetworkUtilities;

public class LauncherActivity extends AppCompatActivity {
    private Activity activity;
    /**
     * Created during construction on the main thread, so the runnables posted to it run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            AdMobInterstitial.create().showAd(activity, () -> {
                Intent i = new Intent(activity, DashBoarderActivity.class);
                // Clearing the task takes this splash off the back stack, so pressing back on the
                // dashboard does not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher);
        // onCreate already runs on the UI thread, so this block runs at once rather than being
        // queued.
        runOnUiThread(() -> {
            boolean isConnected = NetworkUtilities.isConnectedToNetwork(activity);
            if (isConnected) {
                BaseApplication.getInstance().initConfig();
                // 4500 ms gives the 4.5-second splash before the ad and the dashboard.
                mHandler.postDelayed(mRunnable, 4500L);
            } else {
                NoInternetDialog dialog = new NoInternetDialog(activity);
                dialog.show();
                dialog.setOnDismissListener(dismissed -> {
                    if (NetworkUtilities.isConnectedToNetwork(activity)) {
                        BaseApplication.getInstance().initConfig();
                        mHandler.postDelayed(mRunnable, 4500L);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends opens nothing.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }
}
