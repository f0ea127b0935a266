/*
 * Exercises the gallery of saved edits. Files are created directly in the app folder, the gallery
 * is reached from the dashboard, and rows are removed through their delete buttons. One test
 * follows listing, deleting down to the empty layout, picking a new image into the editor, and
 * Back. The other covers the empty state and a delete whose file has already vanished.
 */
package com.lorvadex.girlfriendphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.girlfriendphotoeditor.ui.activity.DashBoarderActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.EditorActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.GalleryActivity;
import com.lorvadex.girlfriendphotoeditor.utilities.FileUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The gallery of saved edits, deleting them, picking a new image, Back. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * createNewFile must return true, so each name must not already exist in the app folder; the
     * files created are empty.
     */
    private File saved(String name) throws Exception {
        File file = new File(FileUtilities.getLocalAppDir(app), name);
        assertTrue(file.createNewFile());
        return file;
    }

    private GalleryActivity open() {
        DashBoarderActivity dash = Robolectric.buildActivity(DashBoarderActivity.class).setup().get();
        dash.findViewById(R.id.viewGalleryLayout).performClick();
        ShadowLooper.idleMainLooper();
        return TestSupport.next(dash, GalleryActivity.class);
    }

    /**
     * Idles first so the list has laid out its rows; before that, findViewHolderForAdapterPosition
     * can return null.
     */
    private static void deleteRow(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.viewDeleteImage).performClick();
    }

    @Test
    public void listsSavedJpgsDeletesThemPicksAndGoesBack() throws Exception {
        File first = saved("a.jpg");
        File second = saved("b.jpg");
        saved("c.png");
        GalleryActivity gallery = open();
        RecyclerView list = gallery.findViewById(R.id.viewAlbumList);
        View empty = gallery.findViewById(R.id.viewBuyStickerLayout);
        // c.png sits in the same folder but must not be listed.
        assertEquals("only .jpg files", 2, list.getAdapter().getItemCount());

        deleteRow(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // Which file row 0 holds depends on list order, so the check only requires that one of the
        // two is gone.
        assertFalse(first.exists() && second.exists());
        assertEquals(View.VISIBLE, list.getVisibility());
        deleteRow(list, 0);
        assertFalse(first.exists() || second.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // With no rows left, the list is hidden and the empty layout is shown in its place.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Storage permission is granted before the pick button is tapped. The picked photo must
        // reach the editor as an existing file path in the "data" extra.
        TestSupport.grantStorage();
        gallery.findViewById(R.id.viewWatchVideoText).performClick();
        File photo = TestSupport.photo("pick.png", 40, 30, 0xFF0000FF);
        TestSupport.pick(gallery, photo);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(new File(editor.getStringExtra("data")).isFile());

        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void noJpgShowsEmptyLayoutAndFailedDeleteKeepsRow() throws Exception {
        saved("c.png");
        GalleryActivity gallery = open();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.viewBuyStickerLayout).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.viewAlbumList).getVisibility());

        // The second gallery lists d.jpg, then the file is deleted behind it. The row's delete
        // therefore fails, showing a toast and keeping the row.
        File gone = saved("d.jpg");
        GalleryActivity other = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView list = other.findViewById(R.id.viewAlbumList);
        assertTrue(gone.delete());
        deleteRow(list, 0);
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
