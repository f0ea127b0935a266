/*
 * Opens the preview screen on a saved edit and checks its buttons. These cover sharing through a
 * FileProvider content URI, the Done menu item, delete, and the toasts shown when sharing or
 * deleting cannot work. It also checks the rate prompt, which appears once the stored install date
 * and launch count allow it. Done and delete must both start the dashboard as a fresh task.
 */
package com.lorvadex.girlfriendphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.lorvadex.girlfriendphotoeditor.ui.activity.DashBoarderActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.PreviewActivity;
import com.lorvadex.girlfriendphotoeditor.utilities.FileUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The preview of a saved edit (and the rate prompt it calls). */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Runs before each test, ahead of any share URI being built from this test's app folder.
        TestSupport.resetFileProvider();
    }

    /** A saved edit, as the editor leaves it in the app folder. */
    private File saved() throws Exception {
        File file = new File(FileUtilities.getLocalAppDir(app), "edit.jpg");
        // A 64×48 red PNG is moved into the app folder as edit.jpg, so every pixel checked below
        // is pure red.
        Files.move(TestSupport.photo("edit.png", 64, 48, 0xFFFF0000).toPath(), file.toPath());
        return file;
    }

    private static PreviewActivity open(String path) {
        // The file path travels in the "data" extra; an empty string is used below for the no-path
        // case.
        return Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("data", path)).setup().get();
    }

    private static void click(PreviewActivity preview, int id) {
        preview.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertFreshDashboard(PreviewActivity from) {
        DashBoarderActivity dash = TestSupport.next(from, DashBoarderActivity.class);
        // New-task plus clear-task: the dashboard replaces the whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, dash.getIntent().getFlags());
    }

    @Test
    public void showsImageSharesItThroughFileProviderAndDeletes() throws Exception {
        File file = saved();
        PreviewActivity preview = open(file.getPath());
        ImageView image = preview.findViewById(R.id.viewPreviewImage);
        // The image appears only after loading, so the test polls until a bitmap drawable is set.
        TestSupport.idleUntil("the image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xFFFF0000, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));

        click(preview, R.id.viewShareImage);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name, and the root "edits" maps onto the app folder, which
        // is why reading the URI returns the file's exact bytes.
        assertEquals("content://com.lorvadex.girlfriendphotoeditor/edits/edit.jpg", stream.toString());
        assertEquals("image/*", send.getType());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }

        ((Toolbar) preview.findViewById(R.id.viewToolBarView)).getMenu().performIdentifierAction(R.id.viewDoneItem, 0);
        assertFreshDashboard(preview);

        click(preview, R.id.viewDeleteImage);
        assertFalse(file.exists());
        assertFreshDashboard(preview);
    }

    @Test
    public void errorsToastWithoutWhatsAppFileOrPath() throws Exception {
        File file = saved();
        PreviewActivity preview = open(file.getPath());
        // With activity checks on, starting an intent that no installed app resolves throws, so
        // the messaging-app share button must fall back to its not-installed toast.
        shadowOf(app).checkActivities(true);
        click(preview, R.id.viewWhatAppImage);
        assertEquals("WhatsApp have not been installed.", ShadowToast.getTextOfLatestToast());

        // Removing the file first makes the delete button fail: a toast appears and no dashboard
        // is started.
        file.delete();
        click(preview, R.id.viewDeleteImage);
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());

        // Reset so the next assertion sees only the toast raised by opening with an empty path.
        // The buttons on that screen then start nothing.
        ShadowToast.reset();
        PreviewActivity empty = open("");
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        click(empty, R.id.viewDeleteImage);
        assertNull("buttons not wired", shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void ratePromptOnlyAfterTenDaysAndFiveLaunches() throws Exception {
        File file = saved();
        open(file.getPath());
        assertNull("first launch", ShadowAlertDialog.getLatestAlertDialog());

        // commit writes synchronously, so the second open reads an install date ten days back and
        // five launches. That is enough for the prompt whose title is rate_title.
        app.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10))
                .putInt("launch_times", 5).commit();
        open(file.getPath());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
    }
}
