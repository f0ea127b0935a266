/*
 * Robolectric tests that click the dashboard's entry layouts, idle the main looper, then inspect
 * the next started intent, dialog or toast. Edit image grants storage, feeds a picked photo
 * through TestSupport.pick and expects EditorActivity with the path of a scaled copy; the denied
 * case answers the permission request directly. Rate checks the alert's texts against resources,
 * privacy policy drives the WebView's progress callbacks, and share unpacks the chooser intent.
 */
package com.lorvadex.girlfriendphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.webkit.WebView;

import com.lorvadex.girlfriendphotoeditor.ui.activity.DashBoarderActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.EditorActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.PrivacyPolicyActivity;
import com.lorvadex.girlfriendphotoeditor.ui.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The dashboard's edit, rate, privacy policy and share entries. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with a fresh activity.
     */
    private final DashBoarderActivity dash = Robolectric.buildActivity(DashBoarderActivity.class).setup().get();

    /**
     * Idling runs the work that click handlers post before the caller asserts.
     */
    private void click(int id) {
        dash.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editImagePicksScaledPhotoAndOpensEditorWithItsPath() throws Exception {
        TestSupport.grantStorage();
        click(R.id.viewEditImageLayout);
        // A 2160x1200 opaque green photo, wider than the 1080 limit.
        TestSupport.pick(dash, TestSupport.photo("big.png", 2160, 1200, 0xFF00FF00));
        Intent editor = shadowOf(dash).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        File picked = new File(editor.getStringExtra("data"));
        assertTrue(picked.isFile());
        // inJustDecodeBounds reads only the dimensions, without decoding pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked.getPath(), size);
        // Scaling by 1080 / 2160 = 0.5 keeps the aspect ratio: 2160x1200 becomes 1080x600.
        assertEquals("scaled to fit 1080x1080", 1080, size.outWidth);
        assertEquals(600, size.outHeight);
    }

    @Test
    public void editImageDeniedShowsToastAndNoPicker() {
        click(R.id.viewEditImageLayout);
        // The recorded request supplies the code and permission names to answer with.
        ShadowActivity.PermissionsRequest ask = shadowOf(dash).getLastRequestedPermission();
        // Drops the intent of the permission request itself, so the later null check sees only a
        // picker launch.
        shadowOf(dash).getNextStartedActivity(); // the system's permission request
        // The first permission is denied and the second granted, and one denial is enough for the
        // toast.
        dash.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dash).getNextStartedActivity());
    }

    @Test
    public void rateShowsDialogWithConfiguredTexts() {
        click(R.id.viewRateLayout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Every expected text is read from string resources, so the check follows edits to them.
        assertEquals(dash.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        assertEquals(dash.getString(R.string.rate_message), shadowOf(dialog).getMessage().toString());
        assertEquals(dash.getString(R.string.rate_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(dash.getString(R.string.rate_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(dash.getString(R.string.rate_later), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void privacyPolicyLoadsUrlWithLoadingDialogUntilDone() {
        click(R.id.viewPrivacyLayout);
        PrivacyPolicyActivity policy = TestSupport.next(dash, PrivacyPolicyActivity.class);
        WebView web = policy.findViewById(R.id.viewWebView);
        assertEquals("https://privacy-policy.example/policy.html", shadowOf(web).getLastLoadedUrl());
        // At progress 40 the loading dialog is showing; at 100 it has been dismissed.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(loading.isShowing());
    }

    @Test
    public void shareOpensChooserWithShareText() {
        click(R.id.viewShareLayout);
        Intent chooser = shadowOf(dash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Application to...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text begins with the app line and ends with the store details path for this
        // package.
        assertTrue(text, text.startsWith("Girlfriend PhotoEditor app:\n")
                && text.endsWith("details?id=com.lorvadex.girlfriendphotoeditor"));
    }
}
