/*
 * Loads a fixed privacy policy page in a WebView with JavaScript enabled and shows a loading
 * dialog while the page loads. The default WebViewClient keeps link navigation inside the WebView.
 * MyBrowser watches load progress, showing the dialog below 100 percent and dismissing it at 100.
 */
package com.lorvadex.girlfriendphotoeditor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ui.dialog.LoadingDialog;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);
        mDialog = new LoadingDialog(this);
        WebView webView = findViewById(R.id.viewWebView);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new MyBrowser());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("https://privacy-policy.example/policy.html");
    }

    /**
     * Progress runs from 0 to 100, and repeated updates below 100 show the dialog only once
     * because of the isShowing check. Exceptions from show or dismiss are caught and logged, so
     * they never reach the WebView.
     */
    private class MyBrowser extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            try {
                if (newProgress < 100 && !mDialog.isShowing() && mDialog != null) {
                    mDialog.show();
                }
                if (newProgress == 100 && mDialog != null) {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
