/*
 * Robolectric tests for rules several screens depend on. The load-more test lays a RecyclerView
 * out by hand and scrolls it, counting calls to RecyclerLoadMoreListener.onLoadMore. The colour
 * test runs a single pixel through the ColorFilter built by ColorFilterGenerator.adjust with one
 * amount or the tint changed at a time, using the filtered and adjusted helpers. The unzip test
 * writes a real zip and reads back RxUtilities.unZip's result and error. The folder test checks
 * what FileUtilities creates and the URI FileProvider gives for an edit.
 */
package com.lorvadex.girlfriendphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.girlfriendphotoeditor.utilities.FileUtilities;
import com.lorvadex.girlfriendphotoeditor.utilities.RxUtilities;
import com.lorvadex.girlfriendphotoeditor.widget.RecyclerLoadMoreListener;
import com.lorvadex.girlfriendphotoeditor.widget.colorAdjustment.ColorFilterGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the screens rest on: load-more paging, colour adjustments, unzip, the app's folders. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The Robolectric application serves as the Context for every view, file and provider call
     * below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadMoreFiresOnceAtTheEndUntilNewItemsArrive() {
        // One-element arrays, so the anonymous adapter and listener can read and change them
        // despite Java's effectively-final capture rule; the list starts with 20 rows.
        int[] count = {20}, loads = {0};
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(app);
                // 20 rows of 100 px make 2000 px of content in a 500 px high list, so the first
                // layout shows rows 0 to 4 and is not at the end.
                row.setMinimumHeight(100);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return count[0];
            }
        };
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerLoadMoreListener() {
            public void onLoadMore() {
                loads[0]++;
            }
        });
        // The list is never attached to a window, so nothing measures or lays it out unless this
        // runs; it is reused after each change in content.
        Runnable layout = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 300, 500);
        };
        layout.run();
        assertEquals("not at the end", 0, loads[0]);
        // Asking for 2000 px only reaches the end, at 1500 px (2000 - 500), because RecyclerView
        // stops scrolling at its last row; that scroll fires the listener once.
        list.scrollBy(0, 2000);
        assertEquals(1, loads[0]);
        // Scrolling away and back to the end with the same 20 rows must not fire the listener a
        // second time.
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        layout.run();
        assertEquals("same items, no second call", 1, loads[0]);
        // Growing to 40 rows, announcing them and laying out again makes the new end 3500 px (4000
        // - 500); reaching it fires the listener again.
        count[0] = 40;
        adapter.notifyItemRangeInserted(20, 20);
        layout.run();
        list.scrollBy(0, 2000);
        assertEquals(2, loads[0]);
    }

    /**
     * drawColor ignores any Paint, so the colour is first filled into one bitmap and then drawn
     * through the filtered paint into a second; the second bitmap's only pixel is the filtered
     * colour.
     */
    private static int filtered(ColorFilter filter, int color) {
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(pixel).drawColor(color);
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(pixel, 0, 0, paint);
        return out.getPixel(0, 0);
    }

    /** The colour c through the adjustment with only tool {@code tool} (0 brightness .. 4 hue) moved. */
    private static int adjusted(int tool, float amount, int c) {
        // Every tool except the one chosen stays at 0, and the tint is white, which the first
        // assertion of the next test requires to change nothing.
        float[] a = new float[5];
        a[tool] = amount;
        return filtered(ColorFilterGenerator.adjust(a[0], a[1], a[2], a[3], a[4], Color.WHITE), c);
    }

    @Test
    public void colorAdjustmentsAreNeutralAtZeroAndMoveTheNamedWay() {
        // Channels 160, 100, 60 leave room on both sides, so each assertion can see a channel rise
        // or fall.
        int c = Color.rgb(160, 100, 60);
        // Comparing hex strings gives a readable failure message while still requiring an exact
        // match.
        assertEquals(Integer.toHexString(c), Integer.toHexString(adjusted(0, 0, c)));
        assertTrue(Color.green(adjusted(0, 50, c)) > 100);
        assertTrue(Color.green(adjusted(0, -50, c)) < 100);
        int contrast = adjusted(1, 50, c);
        assertTrue(Color.red(contrast) > 160 && Color.blue(contrast) < 60);
        // At -100 saturation the three channels must be equal, which is grey.
        int grey = adjusted(2, -100, c);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        int vivid = adjusted(2, 50, c);
        assertTrue(Color.red(vivid) - Color.blue(vivid) > 100);
        // Tool 3 at ±50 must move green from 100 to above 190 or below 60, a larger move than
        // brightness needs to make.
        assertTrue(Color.green(adjusted(3, 50, c)) > 190);
        assertTrue(Color.green(adjusted(3, -50, c)) < 60);
        // The hue of c is 24° (60 × (100 - 60) / (160 - 60)); rotating by 50 must move it more
        // than 45°.
        float[] hsv = new float[3], rotated = new float[3];
        Color.colorToHSV(c, hsv);
        Color.colorToHSV(adjusted(4, 50, c), rotated);
        assertTrue(Math.abs(rotated[0] - hsv[0]) > 45);
        // With every amount at 0 the tint alone acts. Under an orange tint, red stays at 160 and
        // blue falls to 0. Under a blue-green tint the reverse holds. So each channel keeps its
        // value where the tint channel is 255 and falls to 0 where it is 0.
        int warm = filtered(ColorFilterGenerator.adjust(0, 0, 0, 0, 0, Color.rgb(255, 128, 0)), c);
        assertTrue(Color.red(warm) == 160 && Color.blue(warm) == 0);
        int cool = filtered(ColorFilterGenerator.adjust(0, 0, 0, 0, 0, Color.rgb(0, 128, 255)), c);
        assertTrue(Color.red(cool) == 0 && Color.blue(cool) == 60);
    }

    @Test
    public void unZipExtractsEveryEntryAndAMissingZipReachesDoOnError() throws Exception {
        // Both entries hold their own name as content, so reading a file back shows it was
        // extracted from the right entry.
        File zip = new File(app.getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"1.data", "2.data"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        // The destination is a folder under the cache that getLocalCache provides; unZip writes
        // into it.
        File dest = FileUtilities.getLocalCache(app, "stickers/pack");
        // On success, unZip's Single emits the destination path it was given.
        assertEquals(dest.getPath(), RxUtilities.unZip(zip.getPath(), dest.getPath()).blockingGet());
        assertEquals("2.data", new String(Files.readAllBytes(new File(dest, "2.data").toPath())));
        assertTrue(new File(dest, "1.data").isFile());

        // doOnError records the failure, and onErrorReturnItem turns it into a value, so
        // blockingGet returns instead of throwing and the test can check the type.
        Throwable[] error = {null};
        RxUtilities.unZip(new File(app.getCacheDir(), "missing.zip").getPath(), dest.getPath())
                .doOnError(e -> error[0] = e).onErrorReturnItem("").blockingGet();
        assertTrue(error[0] instanceof FileNotFoundException);
    }

    @Test
    public void foldersExistAndEditsAreSharedThroughTheFileProvider() throws Exception {
        // The folders are new for each test, while FileProvider keeps the roots it has already
        // read.
        TestSupport.resetFileProvider();
        File edits = FileUtilities.getLocalAppDir(app);
        File cache = FileUtilities.getLocalCache(app, "girls/pack");
        assertTrue(edits.isDirectory() && cache.isDirectory());
        assertEquals(new File(app.getCacheDir(), "girls/pack"), cache);
        // The authority is the package name. The assertion shows that files in getLocalAppDir are
        // exposed under the path name "edits".
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName(), new File(edits, "1.jpg"));
        assertEquals("content://" + app.getPackageName() + "/edits/1.jpg", uri.toString());
    }
}
