/*
 * Provides a screen where the user types a caption and styles it, then saves it as a PNG and
 * returns that file's path to the calling activity. The user can pick a font from the assets, a
 * solid colour or a two-colour vertical gradient, bold or italic style, size, opacity, and shadow
 * offset, radius and colour. onCreate fills the font and colour lists from string-array resources
 * and attaches the galleries, seek bars and buttons to shared listeners. Those listeners update
 * the style fields and reapply them to the single TextView. The done menu item passes a callback
 * to the interstitial ad helper. That callback renders the text layout into the cache file through
 * getTextBitmap and finishes with RESULT_OK.
 */
package com.lorvadex.girlfriendphotoeditor.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.lorvadex.girlfriendphotoeditor.model.Colors;
import com.lorvadex.girlfriendphotoeditor.model.Fonts;
import com.lorvadex.girlfriendphotoeditor.ui.adapter.ColorAdapter;
import com.lorvadex.girlfriendphotoeditor.ui.adapter.FontAdapter;
import com.lorvadex.girlfriendphotoeditor.utilities.FileUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextActivity extends AppCompatActivity {

    RelativeLayout textviewLayout;

    TextView textView;
    ImageView inputKey, btn_font, btn_textColor, btn_textStyle, btn_normal_bold_font,
            btn_singleColor, btn_singleColor_selected, btn_multiColor, btn_multiColor_selected;

    LinearLayout fontLayout, colorLayout, textStyleLayout;

    private Activity activity;
    File outputFile;


    private Typeface typeface;
    /**
     * Holds the seek bar progress, passed to setTextSize as sp. applyGradient also reads it to
     * place the gradient band, so the band moves only when applyGradient runs again.
     */
    private int textSize = 30;
    /**
     * Derived from the two shadow seek bars. The same offset is used for both x and y, so the
     * shadow always moves along the diagonal.
     */
    private int shadowOffset = 0;
    private int shadowRadius = 0;
    /**
     * Colours are kept as strings from the colorArray resource and parsed with Color.parseColor
     * each time they are used. A string it cannot parse throws IllegalArgumentException.
     */
    private String singleColor, multiColor, shadowColor;
    /**
     * singleColorMode picks which of singleColor and multiColor the next palette tap writes.
     * singleColorOnly is true while the checkbox is unchecked, and then both gradient ends use
     * singleColor, which gives a solid colour.
     */
    private boolean singleColorMode = true, singleColorOnly = true;

    Gallery fontGallery;
    FontAdapter fontAdapter;
    List<Fonts> font_data = new ArrayList<>();

    Gallery colorGallery, shadowcolorGallery;
    ColorAdapter colorAdapter, shadowcolorAdapter;
    List<Colors> color_data = new ArrayList<>();

    CheckBox colorCheckBox;
    SeekBar seekBar, textOpacitySeekBar, shadowXYSeekBar, shadowRadiusSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_text);

        Toolbar toolbar = findViewById(R.id.viewToolBarView);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close);
        toolbar.inflateMenu(R.menu.ic_done_menu);
        // The listener returns false for every item, including the done item.
        toolbar.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.viewDoneItem) {
                // The result is built only inside the callback given to showAd. outputFile must be
                // assigned before getTextBitmap runs, because that method writes to it.
                AdMobInterstitial.create().showAd(activity, () -> {
                    try {
                        Bundle bundle = new Bundle();
                        // The file name is fixed, so each save overwrites the previous sticker in
                        // the cache directory.
                        outputFile = new File(FileUtilities.getLocalCache(activity) + "/Sticker.png");
                        bundle.putString("rawImage", getTextBitmap());
                        Intent intent = new Intent();
                        // The caller finds the saved path as the "rawImage" string inside the
                        // Bundle stored under the "data" extra.
                        intent.putExtra("data", bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                });
            }
            return false;
        });
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });

        textviewLayout = findViewById(R.id.textviewLayout);
        textView = findViewById(R.id.textView);
        textView.setOnClickListener(view -> {
            openEditTextFonts();
        });

        inputKey = findViewById(R.id.inputKet);
        btn_font = findViewById(R.id.btn_font);
        btn_textColor = findViewById(R.id.btn_textColor);
        btn_textStyle = findViewById(R.id.btn_textStyle);

        fontLayout = findViewById(R.id.fontLayout);
        colorLayout = findViewById(R.id.colorLayout);
        textStyleLayout = findViewById(R.id.textStyleLayout);

        btn_normal_bold_font = findViewById(R.id.btn_normal_bold_font);
        btn_singleColor = findViewById(R.id.btn_singleColor);
        btn_singleColor_selected = findViewById(R.id.btn_singleColor_seleted);
        btn_multiColor = findViewById(R.id.btn_multiColor);
        btn_multiColor_selected = findViewById(R.id.btn_multiColor_seleted);

        inputKey.setOnClickListener(mOnClickListener);
        btn_font.setOnClickListener(mOnClickListener);
        btn_textColor.setOnClickListener(mOnClickListener);
        btn_textStyle.setOnClickListener(mOnClickListener);

        btn_normal_bold_font.setOnClickListener(mOnClickListener);
        btn_singleColor.setOnClickListener(mOnClickListener);
        btn_multiColor.setOnClickListener(mOnClickListener);

        // Each entry starts unselected. Only index 0 is marked selected below, and that happens
        // only when the list is not empty.
        font_data.clear();
        String[] fontFamily = getResources().getStringArray(R.array.FontFamily);
        for (int i = 0; i < fontFamily.length; i++) {
            font_data.add(new Fonts(fontFamily[i], false));
        }
        color_data.clear();
        String[] colorArray = getResources().getStringArray(R.array.colorArray);
        for (int i = 0; i < colorArray.length; i++) {
            color_data.add(new Colors(colorArray[i], false));
        }

        fontAdapter = new FontAdapter(activity);
        fontGallery = findViewById(R.id.fontGallery);
        fontGallery.setAdapter(fontAdapter);

        // The size check avoids an IndexOutOfBoundsException when the FontFamily array is empty.
        if (font_data.size() > 0)
            font_data.get(0).setSelected(true);
        fontAdapter.addAll(font_data);
        fontGallery.setOnItemClickListener(mOnFontItemClickListener);

        colorAdapter = new ColorAdapter(activity);
        colorGallery = findViewById(R.id.colorGallery);
        colorGallery.setAdapter(colorAdapter);

        if (color_data.size() > 0)
            color_data.get(0).setSelected(true);
        colorAdapter.addAll(color_data);
        colorGallery.setOnItemClickListener(mOnColorItemClickListener);

        // Assumes colorArray has at least two entries: entry 0 is the default solid colour and
        // entry 1 the default second gradient colour.
        singleColor = colorAdapter.getItem(0).getColor();
        multiColor = colorAdapter.getItem(1).getColor();
        try {
            // A parse failure is swallowed, and the two colour buttons then stay untinted.
            btn_singleColor.setColorFilter(Color.parseColor(singleColor));
            btn_multiColor.setColorFilter(Color.parseColor(multiColor));

        } catch (Exception e) {
        }

        shadowcolorAdapter = new ColorAdapter(activity);
        shadowcolorGallery = findViewById(R.id.shadowcolorGallery);
        shadowcolorGallery.setAdapter(shadowcolorAdapter);
        // This adapter is filled from the same color_data list, so both colour listeners clear and
        // set the selected flags on the same Colors objects.
        shadowcolorAdapter.addAll(color_data);
        shadowcolorGallery.setOnItemClickListener(mOnShadowColorItemClickListener);
        // Assumes colorArray has at least eleven entries, because entry 10 is the default shadow
        // colour.
        shadowColor = shadowcolorAdapter.getItem(10).getColor();

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        textOpacitySeekBar = findViewById(R.id.textOpacitySeekBar);
        textOpacitySeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        shadowXYSeekBar = findViewById(R.id.shadwoXYSeekBar);
        shadowXYSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        shadowRadiusSeekBar = findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiusSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        colorCheckBox = findViewById(R.id.colorCheckBox);
        colorCheckBox.setOnClickListener(mOnColorCheckBoxClickListener);
        // The first font's asset path gives the starting typeface. singleColorOnly is still true
        // here, so the text starts as a solid singleColor.
        try {
            typeface = Typeface.createFromAsset(activity.getAssets(), fontAdapter.getItem(0).getFont());
            textView.setTypeface(typeface);
            if (singleColorOnly)
                applyGradient(singleColor, singleColor);
            else
                applyGradient(singleColor, multiColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

    } // end of oncreate


    /**
     * Switches between a two-colour gradient and a solid colour. It does not change which colour a
     * palette tap edits; the single and multi buttons control that.
     */
    View.OnClickListener mOnColorCheckBoxClickListener = view -> {
        if (((CheckBox) view).isChecked()) {
            singleColorOnly = false;
            applyGradient(singleColor, multiColor);
        } else {
            singleColorOnly = true;
            applyGradient(singleColor, singleColor);
        }
    };


    /**
     * Clears every flag, marks the tapped font and re-adds the list so the adapter can redraw its
     * highlight. The typeface is rebuilt from the asset on each tap, and currentStyle keeps its
     * old value, so the style dialog still preselects the previous choice.
     */
    AdapterView.OnItemClickListener mOnFontItemClickListener = (adapterView, view, i, l) -> {
        for (int j = 0; j < font_data.size(); j++) {
            font_data.get(j).setSelected(false);
        }
        font_data.get(i).setSelected(true);
        fontAdapter.addAll(font_data);

        typeface = Typeface.createFromAsset(activity.getAssets(), fontAdapter.getItem(i).getFont());
        textView.setTypeface(typeface);
    };

    /**
     * The tapped colour replaces singleColor or multiColor according to singleColorMode, and then
     * the gradient is rebuilt following the checkbox. For example, in multi mode with the checkbox
     * unchecked, multiColor changes but the text stays solid singleColor; only the multi button's
     * tint shows the change.
     */
    AdapterView.OnItemClickListener mOnColorItemClickListener = (adapterView, view, i, l) -> {
        Log.i("check", "in textcolor text" + i);
        for (int j = 0; j < color_data.size(); j++) {
            color_data.get(j).setSelected(false);
        }
        color_data.get(i).setSelected(true);
        colorAdapter.addAll(color_data);
        if (singleColorMode)
            singleColor = colorAdapter.getItem(i).getColor();
        else
            multiColor = colorAdapter.getItem(i).getColor();

        if (singleColorOnly)
            applyGradient(singleColor, singleColor);
        else
            applyGradient(singleColor, multiColor);

        try {
            btn_singleColor.setColorFilter(Color.parseColor(singleColor));
            btn_multiColor.setColorFilter(Color.parseColor(multiColor));
        } catch (Exception e) {

        }
    };

    /**
     * Picking a shadow colour removes the gradient shader and paints the text in solid
     * singleColor. The gradient returns only on the next text colour tap or checkbox click. While
     * shadowRadius is 0, setShadowLayer removes the shadow, so no shadow appears until the radius
     * slider moves.
     */
    AdapterView.OnItemClickListener mOnShadowColorItemClickListener = (adapterView, view, i, l) -> {
        for (int j = 0; j < color_data.size(); j++) {
            color_data.get(j).setSelected(false);
        }
        color_data.get(i).setSelected(true);
        shadowcolorAdapter.addAll(color_data);
        shadowColor = shadowcolorAdapter.getItem(i).getColor();

        textView.getPaint().setShader(null);
        textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
        textView.setTextColor(Color.parseColor(singleColor));
        textView.invalidate();
    };
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            switch (seekBar.getId()) {
                case R.id.seekBar:
                    // Progress is used directly as the size in sp, so a progress of 0 sets the
                    // text size to 0.
                    textSize = i;
                    textView.setTextSize(textSize);
                break;
                case R.id.textOpacitySeekBar:
                    try {
                        // Maps progress 0..100 to alpha 0..1 for the whole view, shadow included;
                        // for example, 40 gives 0.4.
                        textView.setAlpha(i / 100f);
                    } catch (Exception e) {
                    }
                    break;
                case R.id.shadwoXYSeekBar:
                    // Integer division centres the offset on progress 50. For example, 0 gives
                    // -10, 52 gives 52/5-10 = 0, and 100 gives 10, assuming the bar's maximum is
                    // 100.
                    shadowOffset = (i / 5) - 10;
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;
                case R.id.shadowRadiosSeekBar:
                    // For example, progress 23 gives radius 4. Any progress below 5 gives 0, which
                    // removes the shadow.
                    shadowRadius = i / 5;
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * One listener serves all seven buttons and tells them apart by comparing the view with each
     * stored field.
     */
    View.OnClickListener mOnClickListener = view -> {
        if (view == inputKey) {
            openEditTextFonts();
        } else if (view == btn_font) {
            // Each tool button first hides all three panels, so at most one panel is visible after
            // the tap.
            resetLayouts();
            fontLayout.setVisibility(View.VISIBLE);
        } else if (view == btn_textColor) {
            resetLayouts();
            colorLayout.setVisibility(View.VISIBLE);
            btn_singleColor_selected.setVisibility(View.VISIBLE);
        } else if (view == btn_textStyle) {
            resetLayouts();
            textStyleLayout.setVisibility(View.VISIBLE);
        } else if (view == btn_normal_bold_font) {
            showFontStyleDialog();
        } else if (view == btn_singleColor) {
            // The single and multi buttons only change which colour the next palette tap writes.
            // The text is not recoloured here.
            btn_singleColor_selected.setVisibility(View.VISIBLE);
            btn_multiColor_selected.setVisibility(View.GONE);
            singleColorMode = true;
            btn_singleColor.setImageResource(R.drawable.btn_color1_hover);
            btn_multiColor.setImageResource(R.drawable.btn_color2);
        } else if (view == btn_multiColor) {
            btn_multiColor_selected.setVisibility(View.VISIBLE);
            btn_singleColor_selected.setVisibility(View.GONE);
            singleColorMode = false;
            btn_singleColor.setImageResource(R.drawable.btn_color1);
            btn_multiColor.setImageResource(R.drawable.btn_color2_hover);
        }
    };

    /**
     * Builds a vertical gradient that runs from y = textSize to y = 2 * textSize in paint pixels,
     * with CLAMP filling outside that band. With textSize 30, y 0–30 is startColor, 30–60 blends,
     * and everything below 60 is endColor. Equal start and end colours give a solid fill. An
     * unparseable colour throws here, and not every caller catches it.
     */
    public void applyGradient(String startColor, String endColor) {
        textView.getPaint().setShader(new LinearGradient(0f, textSize, 0f, textSize * 2,
                new int[]{Color.parseColor(startColor), Color.parseColor(endColor)},
                new float[]{0f, 1f}, Shader.TileMode.CLAMP));
        textView.getPaint().setStrokeWidth(5f);
        textView.invalidate();
    }

    private AlertDialog materialDialog;

    /**
     * Dismisses the dialog if it is showing, then cancels and forgets it, so that only one dialog
     * is tracked at a time. Exceptions are swallowed so that a dialog already gone cannot break
     * the caller.
     */
    private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {
                if (materialDialog.isShowing())
                    materialDialog.dismiss();
                materialDialog.cancel();
                materialDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both branches apply the same Dialog style, so the result does not depend on the API level.
     */
    public ContextThemeWrapper getDialogContext(Activity activity) {
        ContextThemeWrapper dialogContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialogContext = new ContextThemeWrapper(activity, R.style.Dialog);
        } else {
            dialogContext = new ContextThemeWrapper(activity, R.style.Dialog);
        }
        return dialogContext;
    }

    /**
     * Shows a non-cancelable dialog prefilled with the current caption. OK copies the edit field
     * into the TextView, so an empty input leaves the caption empty. Cancel closes the dialog and
     * leaves the caption unchanged.
     */
    private void openEditTextFonts() {
        try {
            dismissAlertDialog();
            AlertDialog.Builder build = new AlertDialog.Builder(getDialogContext(activity));
            build.setTitle("Enter Text");
            build.setCancelable(false);

            final EditText editText = new EditText(activity);
            editText.setHint("Enter Your Text");
            editText.setTextColor(Color.BLACK);
            editText.setText(textView.getText().toString());
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            build.setView(editText);
            build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        String value = editText.getText().toString();
                        try {
                            textView.setText(value);

                        } catch (Exception e) {
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            materialDialog = build.create();
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Index of the chosen entry in the FontStyle array: 0 normal, 1 bold, 2 italic, 3 bold italic.
     * It is passed as the preselected item when the dialog opens again.
     */
    private int currentStyle = 0;

    private void showFontStyleDialog() {
        try {
            dismissAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext(activity));
            builder.setTitle("Fonts Style");
            builder.setSingleChoiceItems(R.array.FontStyle, currentStyle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Styles 1 to 3 derive a styled face from the current typeface through
                            // setTypeface(typeface, style).
                            if (which == 3) {
                                currentStyle = 3;
                                textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                                textView.invalidate();
                            } else if (which == 2) {
                                currentStyle = 2;
                                textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                                textView.invalidate();
                            } else if (which == 1) {
                                currentStyle = 1;
                                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                                textView.invalidate();
                            } else {
                                currentStyle = 0;
                                // The plain face of the current family; the current typeface may
                                // itself be bold or italic.
                                textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL));
                                textView.invalidate();
                            }
                            // Choosing an item closes the dialog at once, so no separate confirm
                            // button is needed.
                            dismissAlertDialog();
                        }
                    });
            materialDialog = builder.create();
            materialDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Hides the layout, lays it out at its last measured size, and captures it through the drawing
     * cache. The PNG then goes to outputFile, which the done handler assigns beforehand.
     */
    private String getTextBitmap() {
        textviewLayout.setVisibility(View.GONE);
        textviewLayout.setDrawingCacheEnabled(true);
        textviewLayout.layout(0, 0, textviewLayout.getMeasuredWidth(),
                textviewLayout.getMeasuredHeight());

        Bitmap bitmap = textviewLayout.getDrawingCache(true);
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            // PNG is lossless, so the quality argument of 100 has no effect. A write failure
            // is ignored and the path is returned anyway.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (IOException e) {
        }
        // The media scan runs asynchronously, so the path below is returned before the scan
        // callback fires.
        refreshDeleteGallery(outputFile);
        return outputFile.getAbsolutePath();
    }

    /**
     * Asks the media scanner to index the file. If the scanner returns a content URI, that URI is
     * deleted through the content resolver and a media-mounted broadcast is sent for it. Any
     * exception is swallowed at both levels.
     */
    public void refreshDeleteGallery(final File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {

                                try {
                                    getApplicationContext()
                                            .getContentResolver()
                                            .delete(uri, null, null);
                                    getApplicationContext().sendBroadcast(
                                            new Intent(
                                                    Intent.ACTION_MEDIA_MOUNTED,
                                                    uri));
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same capture as getTextBitmap, but does not hide the layout or write a file. It
     * returns the bitmap held by the view's drawing cache.
     */
    private Bitmap getTextDrawingBitmap() {

        textviewLayout.setDrawingCacheEnabled(true);
        textviewLayout.layout(0, 0, textviewLayout.getMeasuredWidth(),
                textviewLayout.getMeasuredHeight());
        Bitmap bitmap = textviewLayout.getDrawingCache(true);
        return bitmap;
    }

    /**
     * Called by each tool button before it shows its own panel.
     */
    private void resetLayouts() {
        colorLayout.setVisibility(View.GONE);
        fontLayout.setVisibility(View.GONE);
        textStyleLayout.setVisibility(View.GONE);
    }
}
