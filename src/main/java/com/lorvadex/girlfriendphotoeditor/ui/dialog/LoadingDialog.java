package com.lorvadex.girlfriendphotoeditor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lorvadex.girlfriendphotoeditor.R;

/**
 * A small progress dialog without a title. It can't be cancelled; the caller dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
