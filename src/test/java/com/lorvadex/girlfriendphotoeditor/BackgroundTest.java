/*
 * Robolectric tests of the background picker against the server that TestSupport.startServer
 * starts and the one PacksTest.fakeServer returns. The first test opens BackgroundActivity from
 * the editor and follows the grid through a 30-item first page, a second page that brings it to
 * 36, a refresh back to 30 and a keyword with 3 results. It then checks that the downloaded file
 * is returned and shown as the editor's background. The second test serves a hit whose large image
 * cannot be fetched, then a body that is not JSON, and checks that the screen and list survive.
 * Loads finish asynchronously, so each step waits with TestSupport.idleUntil.
 */
package com.lorvadex.girlfriendphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvadex.girlfriendphotoeditor.ui.activity.BackgroundActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.EditorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Background search with keywords, paging and refresh; the picked image becomes the editor's background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Download target of the picked image. Its path must come back in the result, and it must not
     * exist after a failed download.
     */
    private final File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "background.jpg");

    @After
    public void after() {
        // Cleanup is delegated to PacksTest.restore, which the packs tests share.
        PacksTest.restore();
    }

    @Test
    public void searchPagesRefreshesFiltersAndPickedImageBecomesTheEditorBackground() throws Exception {
        TestSupport.startServer();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        editor.findViewById(R.id.viewAddBackgroundLayout).performClick();
        BackgroundActivity background = TestSupport.next(editor, BackgroundActivity.class);
        RecyclerView grid = background.findViewById(R.id.viewImageListView);
        // The filter strip shows 13 keyword rows.
        assertEquals(13, PacksTest.count(background, R.id.viewFilterListView));
        TestSupport.idleUntil("page 1", () -> grid.getAdapter().getItemCount() == 30);

        // Scrolling to the last item triggers load-more, and the new page is appended: 30 + 6 =
        // 36.
        grid.scrollToPosition(29);
        TestSupport.idleUntil("page 2 appended", () -> grid.getAdapter().getItemCount() == 36);
        grid.scrollToPosition(0);
        // Refresh replaces the list instead of appending, so the count falls back to 30.
        background.onRefresh();
        TestSupport.idleUntil("page 1 again", () -> grid.getAdapter().getItemCount() == 30);

        // Row 1 is the keyword that the wait label calls Black, and it narrows the grid to 3
        // results.
        PacksTest.row(background, R.id.viewFilterListView, 1).performClick();
        TestSupport.idleUntil("Black", () -> grid.getAdapter().getItemCount() == 3);
        PacksTest.row(background, R.id.viewImageListView, 0).performClick();
        // The activity finishes only once the download has completed.
        TestSupport.idleUntil("downloaded", background::isFinishing);
        assertEquals(picked.getAbsolutePath(), shadowOf(background).getResultIntent().getBundleExtra("data").getString("rawImage"));
        boolean black = false;
        // Which result sits at row 0 is not assumed, so the file must match one of the three black
        // images byte for byte.
        for (int i = 1; i <= 3; i++) black |= Arrays.equals(PacksTest.bytes(new File("stubs/content/backgrounds/black-" + i + ".png")), PacksTest.bytes(picked));
        assertTrue("a Black result downloaded", black);

        // Passes the picker's result back to the editor, whose background must then equal the
        // decoded download.
        TestSupport.returnResult(editor, background);
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.viewBackgroundView)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(picked.getPath())));
    }

    @Test
    public void failedDownloadOrBadSearchKeepsScreenAndList() throws Exception {
        // The returned map is keyed by path, so later puts change the responses in the middle of
        // the test.
        Map<String, String> server = PacksTest.fakeServer();
        // A single hit whose largeImageURL points at an image the server does not have, so the
        // download fails.
        server.put("/api/", "{\"hits\":[{\"webformatURL\":\"http://localhost/w.png\",\"largeImageURL\":\"http://localhost/gone.png\"}]}");
        BackgroundActivity background = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        RecyclerView grid = background.findViewById(R.id.viewImageListView);
        SwipeRefreshLayout refresh = background.findViewById(R.id.viewRefreshLayout);
        // Idle means no refresh spinner and the latest dialog hidden.
        BooleanSupplier idle = () -> !refresh.isRefreshing() && !ShadowDialog.getLatestDialog().isShowing();
        TestSupport.idleUntil("listed", () -> grid.getAdapter().getItemCount() == 1);

        PacksTest.row(background, R.id.viewImageListView, 0).performClick();
        // A failed download must leave the activity open with no result and no file written.
        TestSupport.idleUntil("download failed, load-more of page 2 done", idle);
        assertFalse(background.isFinishing());
        assertNull(shadowOf(background).getResultIntent());
        assertFalse(picked.exists());

        // An HTML body cannot be parsed as hits, and the list must keep its one item rather than
        // clear.
        server.put("/api/", "<html>busy</html>");
        background.onRefresh();
        TestSupport.idleUntil("refresh ended", idle);
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
