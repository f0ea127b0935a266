/*
 * Robolectric tests of the text screen opened from the editor. A click on the editor's text button
 * starts TextActivity. Text is entered in the dialog that the text view opens. EditorTest.done
 * ends the screen and writes the text box as Sticker.png in the cache. Returning the result to the
 * editor adds a StickerView to its sticker layer. The second test drives the screen's controls one
 * at a time (gradient checkbox, colour and shadow galleries, shadow seek bars, font gallery and
 * the style dialog) and checks the text view after each.
 */
package com.lorvadex.girlfriendphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvadex.girlfriendphotoeditor.ui.activity.EditorActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.TextActivity;
import com.lorvadex.girlfriendphotoeditor.widget.stickerview.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The text sticker, and the text screen's controls. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {
    /**
     * The file the text screen writes its sticker to. The first test deletes it before done and
     * decodes it afterwards.
     */
    static File sticker() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "Sticker.png");
    }

    /**
     * next checks that the click started TextActivity and builds it from the started intent.
     */
    static TextActivity open(EditorActivity editor) {
        editor.findViewById(R.id.viewTextLayout).performClick();
        return TestSupport.next(editor, TextActivity.class);
    }

    /** Types into the text dialog and answers it with the button. */
    static void type(TextActivity text, String value, int button) {
        // The click opens the input dialog; the latest AlertDialog shadow is that dialog, and its
        // view is the EditText.
        text.findViewById(R.id.textView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(button).performClick();
        // Idling lets work posted by the button click run before callers read the text view.
        ShadowLooper.idleMainLooper();
    }

    /** Adds a text sticker to the editor through the text screen; returns the sticker view. */
    static StickerView addText(EditorActivity editor, String value) {
        TextActivity text = open(editor);
        type(text, value, DialogInterface.BUTTON_POSITIVE);
        EditorTest.done(text);
        TestSupport.returnResult(editor, text);
        // The sticker just added is the last child of the editor's sticker layer.
        android.view.ViewGroup layer = editor.findViewById(R.id.viewStickerRelativeLayout);
        return (StickerView) layer.getChildAt(layer.getChildCount() - 1);
    }

    /**
     * Counts pixels equal to the whole ARGB value, alpha included; gives 0 when none match.
     */
    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void doneRendersTheTextToStickerPngAndTheEditorAddsIt() throws Exception {
        EditorActivity editor = EditorTest.editor(TestSupport.photo("t.png", 50, 50, Color.GRAY));
        TextActivity text = open(editor);
        type(text, "Hello", DialogInterface.BUTTON_POSITIVE);
        TextView view = text.findViewById(R.id.textView);
        assertEquals("Hello", view.getText().toString());
        // With any earlier file gone, a successful decode below can only come from this done.
        sticker().delete();
        EditorTest.done(text);
        assertTrue(text.isFinishing());
        Bitmap sticker = BitmapFactory.decodeFile(sticker().getPath());
        View box = text.findViewById(R.id.textviewLayout);
        // The sticker is as wide as the measured text box, so the whole box was drawn, not only
        // the glyphs.
        assertEquals(box.getMeasuredWidth(), sticker.getWidth());
        // 0xFFE91E63 is the first text colour; more than 20 pixels of it show the text was drawn.
        assertTrue("the text drawn in the first colour", count(sticker, 0xFFE91E63) > 20);

        // Handing back TextActivity's result makes the editor add exactly one StickerView.
        TestSupport.returnResult(editor, text);
        android.view.ViewGroup layer = editor.findViewById(R.id.viewStickerRelativeLayout);
        assertEquals(1, layer.getChildCount());
        assertTrue(layer.getChildAt(0) instanceof StickerView);
    }

    /** Opaque pixels of the drawn text in another colour than the first one (pink). */
    private static int blended(View view) {
        Bitmap drawn = EditorTest.render(view);
        int n = 0;
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++) {
                int p = drawn.getPixel(x, y);
                // Pixels that are not fully opaque are skipped, so only solid pixels in a colour
                // other than pink count; 0 means the text is plain pink.
                if (Color.alpha(p) == 255 && p != 0xFFE91E63) n++;
            }
        return n;
    }

    @Test
    public void dialogColoursGradientShadowFontAndStyleShapeTheText() throws Exception {
        TextActivity text = open(EditorTest.editor(null));
        TextView view = text.findViewById(R.id.textView);
        // An empty text is accepted by the positive button and replaces the text.
        type(text, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals("empty text allowed", "", view.getText().toString());
        // The negative button discards what was typed, so the text stays empty.
        type(text, "Xy", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", view.getText().toString());
        type(text, "Xy", DialogInterface.BUTTON_POSITIVE);

        // Before the gradient checkbox is clicked, every solid pixel is the first colour.
        assertEquals(0, blended(view));
        text.findViewById(R.id.colorCheckBox).performClick();
        assertTrue("two-colour gradient", blended(view) > 0);
        ((Gallery) text.findViewById(R.id.colorGallery)).performItemClick(null, 5, 5);
        // Item 5 of the colour gallery makes 0xFF4CAF50 the first colour.
        assertTrue("first colour", count(EditorTest.render(view), 0xFF4CAF50) > 20);

        ((Gallery) text.findViewById(R.id.shadowcolorGallery)).performItemClick(null, 2, 2);
        ((SeekBar) text.findViewById(R.id.shadowRadiosSeekBar)).setProgress(50);
        ((SeekBar) text.findViewById(R.id.shadwoXYSeekBar)).setProgress(100);
        // Shadow colour item 2 is 0xFFF44336. Radius progress 50 gives 10 and offset progress 100
        // gives 10, so the two bars use different scales.
        assertEquals(0xFFF44336, view.getShadowColor());
        assertEquals(10f, view.getShadowRadius(), 0f);
        assertEquals(10f, view.getShadowDx(), 0f);

        // The width of "Xy" in the current font; after font item 1 it must differ by more than 1
        // px.
        float width = view.getPaint().measureText("Xy");
        ((Gallery) text.findViewById(R.id.fontGallery)).performItemClick(null, 1, 1);
        assertNotEquals("another font", width, view.getPaint().measureText("Xy"), 1f);
        text.findViewById(R.id.btn_normal_bold_font).performClick();
        AlertDialog style = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the style dialog makes the typeface bold, and choosing closes the dialog.
        shadowOf(style).clickOnItem(1);
        assertTrue(view.getTypeface().isBold());
        assertFalse(style.isShowing());
        text.findViewById(R.id.btn_normal_bold_font).performClick();
        // Item 0 makes the typeface normal again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse("normal again", view.getTypeface().isBold());
    }
}
