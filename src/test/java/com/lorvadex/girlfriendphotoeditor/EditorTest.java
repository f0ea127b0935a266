/*
 * Robolectric tests of EditorActivity, together with static helpers that open it the way the
 * dashboard does, read bitmaps from image views, render views and press Done. Each test builds the
 * editor with a photo path in "data" and idles the main looper. It then checks the image and
 * background bitmaps, rendered stickers, image translation, toasts or started intents. The cases
 * cover opening and blurring the photo, empty and unreadable paths, replacing the image, sticker
 * editing and deletion with panning, saving on Done and closing. Sticker tests add text through
 * TextTest and locate stickers from the size of its sticker image.
 */
package com.lorvadex.girlfriendphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.lorvadex.girlfriendphotoeditor.ui.activity.EditorActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.PreviewActivity;
import com.lorvadex.girlfriendphotoeditor.utilities.FileUtilities;
import com.lorvadex.girlfriendphotoeditor.widget.stickerview.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The editor's opening, Add image, canvas, Done and Back. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Opaque pure red and pure blue in ARGB.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    /** The editor as the dashboard opens it, with the photo's path in "data". */
    static EditorActivity editor(File photo) {
        // A null photo becomes an empty "data" string, which the editor answers with "Please
        // Select Image".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("data", photo == null ? "" : photo.getAbsolutePath());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Idling lets the photo load finish before the activity is returned.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    static Bitmap shown(Activity activity, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
        // Null when the view has no drawable, as when no image was loaded.
        return drawable == null ? null : drawable.getBitmap();
    }

    /** The view as drawn on screen. */
    static Bitmap render(View view) {
        // The view must be laid out, since the bitmap takes its width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void done(Activity activity) {
        ((Toolbar) activity.findViewById(R.id.viewToolBarView)).getMenu().performIdentifierAction(R.id.viewDoneItem, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openCopiesThePhotoToTheCacheAndShowsItOnABlurredCopy() throws Exception {
        // The left half is red and the right half blue: clipRect limits the second fill to x 50 to
        // 100.
        Bitmap expected = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(expected);
        canvas.drawColor(RED);
        canvas.clipRect(50, 0, 100, 100);
        canvas.drawColor(BLUE);
        // photo only supplies the file, which is then overwritten with the two-colour PNG.
        File photo = TestSupport.photo("halves.png", 1, 1, 0);
        try (OutputStream out = new FileOutputStream(photo)) {
            expected.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        EditorActivity editor = editor(photo);
        // The editor's copy "Image.png" must decode to the same pixels as the input.
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Image.png");
        assertTrue(BitmapFactory.decodeFile(copy.getPath()).sameAs(expected));
        assertTrue(shown(editor, R.id.viewImageView).sameAs(expected));
        Bitmap back = shown(editor, R.id.viewBackgroundView);
        assertEquals(100, back.getWidth());
        // Unblurred, pixel (50, 50) would be pure blue, because x = 50 lies in the blue half. Red
        // and blue both above 50 show that the halves were mixed.
        int edge = back.getPixel(50, 50);
        assertTrue("blurred across the edge", Color.red(edge) > 50 && Color.blue(edge) > 50);
    }

    @Test
    public void openWithEmptyPathAsksForAnImageAndWithAnUnreadableOneToTryAgain() throws Exception {
        EditorActivity editor = editor(null);
        assertEquals("Please Select Image", ShadowToast.getTextOfLatestToast());
        assertNull(shown(editor, R.id.viewImageView));

        // Collected RxJava errors must stay empty: the failure is handled with a toast, not raised
        // as an error.
        List<Throwable> errors = TestSupport.rxErrors();
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.png");
        // Plain text saved under a .png name, so decoding fails.
        Files.write(text.toPath(), "not an image".getBytes());
        editor = editor(text);
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(shown(editor, R.id.viewImageView));
        assertEquals(List.of(), errors);
    }

    @Test
    public void addImageReplacesTheBaseImageWithThePickedOneKeepingTheBackground() throws Exception {
        EditorActivity editor = editor(TestSupport.photo("e.png", 60, 60, RED));
        // The background bitmap is kept so assertSame can check that the very same object remains
        // after Add image.
        Bitmap back = shown(editor, R.id.viewBackgroundView);
        TestSupport.grantStorage();
        editor.findViewById(R.id.viewAddImageLayout).performClick();
        TestSupport.pick(editor, TestSupport.photo("f.png", 40, 40, BLUE));
        ShadowLooper.idleMainLooper();
        Bitmap image = shown(editor, R.id.viewImageView);
        assertEquals(40, image.getWidth());
        // A red channel of 0 at the centre confirms that the blue 40x40 picture replaced the red
        // one.
        assertEquals(0, Color.red(image.getPixel(20, 20)));
        assertSame(back, shown(editor, R.id.viewBackgroundView));
    }

    @Test
    public void addImageDeniedShowsAToastAndNoPicker() throws Exception {
        EditorActivity editor = editor(TestSupport.photo("e.png", 60, 60, RED));
        editor.findViewById(R.id.viewAddImageLayout).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED, so both permissions are refused.
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        ShadowLooper.idleMainLooper();
        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());
        shadowOf(editor).getNextStartedActivity(); // the permission request
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Whether the sticker draws its (red) delete handle at x, y: the mark of edit mode. */
    private static boolean handle(View sticker, float x, float y) {
        // Samples the pixel 8 above the given point and compares it with the handle's red.
        return render(sticker).getPixel((int) x, (int) y - 8) == Color.rgb(229, 57, 53);
    }

    @Test
    public void stickersMoveAndDeleteOneInEditAtATimeAndTheImagePansAndClearsFocus() throws Exception {
        EditorActivity editor = editor(TestSupport.photo("c.png", 100, 100, Color.GRAY));
        // Two identical text stickers; the later one, b, starts in edit mode and a does not.
        StickerView a = TextTest.addText(editor, "Hi"), b = TextTest.addText(editor, "Hi");
        // Advances the looper a second so that delayed work settles before rendering.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup layer = editor.findViewById(R.id.viewStickerRelativeLayout);
        Bitmap text = BitmapFactory.decodeFile(TextTest.sticker().getPath());
        // Stickers start centred in the layer, so (x, y) is the text image's top-left corner.
        float x = (layer.getWidth() - text.getWidth()) / 2f, y = (layer.getHeight() - text.getHeight()) / 2f;
        assertTrue(handle(b, x, y));
        assertFalse(handle(a, x, y));

        // A drag from +5,+5 to +25,+15 moves a by (20, 10), so its handle is now at x+20, y+10.
        // Editing a also ends edit mode on b.
        touch(a, MotionEvent.ACTION_DOWN, x + 5, y + 5);
        touch(a, MotionEvent.ACTION_MOVE, x + 25, y + 15);
        touch(a, MotionEvent.ACTION_UP, x + 25, y + 15);
        assertTrue("dragged and in edit", handle(a, x + 20, y + 10));
        assertFalse(handle(b, x, y));

        View canvas = editor.findViewById(R.id.viewEditView), image = editor.findViewById(R.id.viewImageView);
        // Dragging the canvas by (15, 5) leaves edit mode on a and pans the image by the same
        // delta.
        touch(canvas, MotionEvent.ACTION_DOWN, 5, 5);
        touch(canvas, MotionEvent.ACTION_MOVE, 20, 10);
        assertFalse(handle(a, x + 20, y + 10));
        assertEquals(15f, image.getTranslationX(), 0.01f);
        assertEquals(5f, image.getTranslationY(), 0.01f);

        // A tap on a brings back edit mode, and a second tap on its handle at x+20, y+10 deletes
        // it, leaving one sticker.
        touch(a, MotionEvent.ACTION_DOWN, x + 25, y + 15);
        touch(a, MotionEvent.ACTION_UP, x + 25, y + 15);
        touch(a, MotionEvent.ACTION_DOWN, x + 20, y + 10);
        touch(a, MotionEvent.ACTION_UP, x + 20, y + 10);
        assertEquals(-1, layer.indexOfChild(a));
        assertEquals(1, layer.getChildCount());
    }

    @Test
    public void doneSavesTheCanvasAsJpegInTheAppFolderAndOpensPreview() throws Exception {
        EditorActivity editor = editor(TestSupport.photo("d.png", 100, 100, Color.GRAY));
        done(editor);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("data"));
        // The file must be saved in the app folder with a .jpg name.
        assertEquals(FileUtilities.getLocalAppDir(editor), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        View canvas = editor.findViewById(R.id.viewEditView);
        assertEquals(canvas.getWidth(), jpeg.getWidth());
        assertEquals(canvas.getHeight(), jpeg.getHeight());
        // Color.GRAY has a green channel of 0x88; the tolerance of 3 allows for JPEG loss.
        assertEquals(0x88, Color.green(jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2)), 3);
    }

    @Test
    public void closeGoesThroughTheInterstitialAndFinishes() {
        // Clicking every ImageButton in the toolbar covers the close button. Finishing must be
        // true right after the click, so the interstitial has to release the caller at once.
        EditorActivity editor = editor(null);
        Toolbar bar = editor.findViewById(R.id.viewToolBarView);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(editor.isFinishing());
    }
}
