/*
 * Drives the filter and adjustment screens as a user would. Each test builds an editor over an
 * 80×80 solid photo, clicks a tool tile and takes the activity that tile started. Colours are
 * checked in the image view as drawn, through EditorTest.render and shown, so the assertions cover
 * what reaches the screen. Done hands the result back through TestSupport.returnResult. Back, or a
 * save that cannot be written, must instead end in RESULT_CANCELED with the editor's bitmap left
 * as it was.
 */
package com.lorvadex.girlfriendphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.girlfriendphotoeditor.ui.activity.AdjustmentActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.EditorActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.FilterActivity;
import com.lorvadex.girlfriendphotoeditor.utilities.RxUtilities;
import com.lorvadex.girlfriendphotoeditor.widget.colorSeekBar.ColorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/** The filter and adjustment screens, opened from the editor with its base image. */
@RunWith(RobolectricTestRunner.class)
public class FilterAdjustmentTest {
    /**
     * Solid test colour with red 64, green 96 and blue 128; the adjustment expectations below are
     * worked from these channels.
     */
    private static final int PHOTO = 0xFF406080;

    /**
     * The tile click only posts the launch, so the main looper is drained before the started
     * activity of the requested type is taken.
     */
    private static <T extends Activity> T open(EditorActivity editor, int tile, Class<T> type) {
        editor.findViewById(tile).performClick();
        ShadowLooper.idleMainLooper();
        return TestSupport.next(editor, type);
    }

    /** The colour at the middle of the view as drawn. */
    private static int middle(View view) {
        Bitmap drawn = EditorTest.render(view);
        return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
    }

    @Test
    public void filterListsTheLooksBuildsLookupFiltersAndDoneReturnsTheImage() throws Exception {
        EditorActivity editor = EditorTest.editor(TestSupport.photo("f.png", 80, 80, PHOTO));
        FilterActivity filter = open(editor, R.id.viewFilterLayout, FilterActivity.class);
        RecyclerView list = filter.findViewById(R.id.viewEffectListView);
        assertEquals(21, list.getAdapter().getItemCount());
        Bitmap base = EditorTest.shown(filter, R.id.viewImageView);
        assertEquals(PHOTO, base.getPixel(40, 40));

        // Builds the lookup filter for the second look directly and checks that its lookup bitmap
        // equals the asset at the path that list item carries.
        String look = filter.getFilter().get(1).getPath();
        GPUImageLookupFilter lookup = RxUtilities.createFilter(filter, look).blockingGet();
        try (InputStream asset = filter.getAssets().open(look)) {
            assertTrue(lookup.getBitmap().sameAs(BitmapFactory.decodeStream(asset)));
        }
        // Applying a real look needs OpenGL ES, which is not available here; the screen must
        // absorb that failure and keep showing the very same bitmap object.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertSame("GPUImage's failure (no OpenGL ES) caught", base, EditorTest.shown(filter, R.id.viewImageView));
        // Position 0 is the no-effect entry: it shows a new bitmap object whose pixels equal the
        // base.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Bitmap none = EditorTest.shown(filter, R.id.viewImageView);
        assertNotSame(base, none);
        assertTrue(none.sameAs(base));

        // After Done, the editor's image must match the RawImage.png the screen saved to the
        // cache, have the width of the screen's image view, and keep PHOTO at its centre.
        EditorTest.done(filter);
        TestSupport.returnResult(editor, filter);
        Bitmap result = EditorTest.shown(editor, R.id.viewImageView);
        File raw = new File(filter.getCacheDir(), "RawImage.png");
        assertTrue(result.sameAs(BitmapFactory.decodeFile(raw.getPath())));
        assertEquals("the shown image saved", filter.findViewById(R.id.viewImageView).getWidth(), result.getWidth());
        assertEquals(PHOTO, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    /**
     * Checks only red, green and blue, each within 1, since filter arithmetic can shift a channel
     * by one step; alpha is not compared.
     */
    private static void assertNear(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 1);
        assertEquals(Color.green(expected), Color.green(actual), 1);
        assertEquals(Color.blue(expected), Color.blue(actual), 1);
    }

    @Test
    public void adjustmentToolsFilterTheImageKeepTheirValuesAndDoneReturnsIt() throws Exception {
        EditorActivity editor = EditorTest.editor(TestSupport.photo("a.png", 80, 80, PHOTO));
        AdjustmentActivity adjust = open(editor, R.id.viewAdjustmentLayout, AdjustmentActivity.class);
        View image = adjust.findViewById(R.id.viewImageView);
        SeekBar bar = adjust.findViewById(R.id.viewAdjustmentSeekBar);
        // Each tool starts at progress 100, its neutral point. Brightness 150 is expected to add
        // 64 to every channel: 64→128, 96→160 and 128→192.
        adjust.findViewById(R.id.viewBrightnessLayout).performClick();
        assertEquals(100, bar.getProgress());
        bar.setProgress(150);
        assertNear(Color.rgb(128, 160, 192), middle(image));
        // Contrast shows its own 100, and going back to brightness shows 150 again, so the shared
        // seek bar keeps a separate value for each tool.
        adjust.findViewById(R.id.viewContrastLayout).performClick();
        assertEquals(100, bar.getProgress());
        adjust.findViewById(R.id.viewBrightnessLayout).performClick();
        assertEquals(150, bar.getProgress());

        // Temperature uses its own colour bar. Position 0 is expected to turn 64,96,128 into
        // 128,92,31, and that exact pixel must reach the editor after Done.
        adjust.findViewById(R.id.viewTempLayout).performClick();
        ((ColorSeekBar) adjust.findViewById(R.id.viewTemperatureSeekBar)).setColorBarPosition(0);
        int warm = middle(image);
        assertNear(Color.rgb(128, 92, 31), warm);

        EditorTest.done(adjust);
        TestSupport.returnResult(editor, adjust);
        Bitmap result = EditorTest.shown(editor, R.id.viewImageView);
        assertEquals(warm, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    @Test
    public void doneThatCannotSaveCancelsWithoutEndingTheApp() throws Exception {
        EditorActivity editor = EditorTest.editor(TestSupport.photo("d.png", 80, 80, PHOTO));
        Activity[] screens = {open(editor, R.id.viewAdjustmentLayout, AdjustmentActivity.class),
                open(editor, R.id.viewFilterLayout, FilterActivity.class)};
        // Opening the screens leaves RawImage.png in the cache. The test replaces it with a
        // directory of that name, so writing the result there fails.
        File raw = new File(editor.getCacheDir(), "RawImage.png");
        assertTrue(raw.delete() && raw.mkdir());
        // This list must stay empty: each failed save has to finish its screen with
        // RESULT_CANCELED rather than escape as an unhandled error.
        List<Throwable> errors = TestSupport.rxErrors();
        for (Activity screen : screens) {
            EditorTest.done(screen);
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        }
        assertEquals(List.of(), errors);
    }

    @Test
    public void everyToolBackAtNeutralLeavesTheImageAsItIs() throws Exception {
        EditorActivity editor = EditorTest.editor(TestSupport.photo("n.png", 80, 80, PHOTO));
        AdjustmentActivity adjust = open(editor, R.id.viewAdjustmentLayout, AdjustmentActivity.class);
        View image = adjust.findViewById(R.id.viewImageView);
        SeekBar bar = adjust.findViewById(R.id.viewAdjustmentSeekBar);
        // For each seek-bar tool, progress 170 must visibly change the centre pixel, and progress
        // 100 must bring it back to PHOTO within one step per channel.
        for (int tool : new int[]{R.id.viewBrightnessLayout, R.id.viewContrastLayout, R.id.viewSaturationLayout,
                R.id.viewExposureLayout, R.id.viewHueLayout}) {
            adjust.findViewById(tool).performClick();
            bar.setProgress(170);
            assertNotEquals(PHOTO, middle(image));
            bar.setProgress(100);
            assertNear(PHOTO, middle(image));
        }
        adjust.findViewById(R.id.viewTempLayout).performClick();
        ColorSeekBar temperature = adjust.findViewById(R.id.viewTemperatureSeekBar);
        // Temperature's neutral point is position 50, not 100. Position 100 changes the colour and
        // 50 restores it.
        temperature.setColorBarPosition(100);
        assertNotEquals(PHOTO, middle(image));
        temperature.setColorBarPosition(50);
        assertNear(PHOTO, middle(image));
    }

    @Test
    public void backFromFilterOrAdjustmentCancelsAndTheEditorKeepsItsImage() throws Exception {
        EditorActivity editor = EditorTest.editor(TestSupport.photo("b.png", 80, 80, PHOTO));
        // Kept for an identity check: cancelled screens must leave the editor holding this same
        // bitmap object, not a copy.
        Bitmap before = EditorTest.shown(editor, R.id.viewImageView);
        AdjustmentActivity adjust = open(editor, R.id.viewAdjustmentLayout, AdjustmentActivity.class);
        adjust.findViewById(R.id.viewBrightnessLayout).performClick();
        ((SeekBar) adjust.findViewById(R.id.viewAdjustmentSeekBar)).setProgress(200);
        adjust.onBackPressed();
        FilterActivity filter = open(editor, R.id.viewFilterLayout, FilterActivity.class);
        filter.onBackPressed();
        for (Activity screen : new Activity[]{adjust, filter}) {
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            // Each cancelled result is still delivered to the editor, which must ignore it,
            // including the unsaved brightness of 200.
            TestSupport.returnResult(editor, screen);
        }
        assertSame(before, EditorTest.shown(editor, R.id.viewImageView));
    }
}
