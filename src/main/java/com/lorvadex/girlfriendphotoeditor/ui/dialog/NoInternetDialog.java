package com.lorvadex.girlfriendphotoeditor.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.lorvadex.girlfriendphotoeditor.R;

/**
 * Tells that there is no internet connection. The retry button dismisses it; the caller checks
 * the network again in its OnDismissListener.
 */
public class NoInternetDialog extends Dialog {

    public NoInternetDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_internet);
        findViewById(R.id.viewRetryButton).setOnClickListener(v -> dismiss());
    }
}
