/*
 * Lets the user adjust the brightness, contrast, saturation, exposure, hue and colour temperature
 * of an image passed in through the intent, then returns the rendered result. Tapping a tool row
 * hides every indicator, restores that tool's stored value into the shared slider or the colour
 * bar, and shows that tool's indicator. The slider listeners use whichever indicator is visible to
 * decide which field to update. Each change rebuilds one combined colour filter from all six
 * stored values. On done, after an interstitial ad, the view's drawing cache is saved and its path
 * sent back; close and back return a cancelled result.
 */
package com.lorvadex.girlfriendphotoeditor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.lorvadex.girlfriendphotoeditor.utilities.BitmapUtilities;
import com.lorvadex.girlfriendphotoeditor.utilities.FileUtilities;
import com.lorvadex.girlfriendphotoeditor.utilities.RxUtilities;
import com.lorvadex.girlfriendphotoeditor.widget.ZoomViews.MultiTouchListener;
import com.lorvadex.girlfriendphotoeditor.widget.ZoomViews.MyTouchListener;
import com.lorvadex.girlfriendphotoeditor.widget.colorAdjustment.ColorFilterGenerator;
import com.lorvadex.girlfriendphotoeditor.widget.colorSeekBar.ColorSeekBar;

import java.io.File;

public class AdjustmentActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;

    private ImageView mBackgroundBitmapView;
    private ImageView mEditBitmapView;
    private ColorSeekBar mTempSeekBar;
    private SeekBar mAdjustmentSeekBar;

    private LinearLayout mBrightnessLayout, mContrastLayout, mSaturationLayout, mExposureLayout, mHueLayout, mTempLayout;
    private LinearLayout mSeekBarLayout;
    private HorizontalScrollView mToolScrollView;

    private View mBrightnessIndicator, mContrastIndicator, mSaturationIndicator, mExposureIndicator, mHueIndicator, mTemperatureIndicator;

    /**
     * Decoded input bitmap shown in the edit view; adjustments live only in the view's colour
     * filter, so this bitmap is not altered.
     */
    private Bitmap rawImage;

    /**
     * View id of the last tapped tool row, 0 until one is tapped; resetSeekBarProgress matches on
     * it.
     */
    private int selectedToolId = 0;
    /**
     * Slider values on a 0 to 200 scale with 100 as the midpoint, which applyAdjustments turns
     * into an offset of 0.
     */
    private int brightness = 100;
    private int contrast = 100;
    private int saturation = 100;
    private int exposure = 100;
    private int hue = 100;
    /**
     * Colour bar position, restored into mTempSeekBar when the temperature tool is picked; only
     * temperatureColor reaches the filter.
     */
    private int temperature = 50;
    /**
     * Colour of the temperature bar's position; white, the colour of position 50, is neutral.
     */
    private int temperatureColor = Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_adjustment);

        Toolbar toolbar = findViewById(R.id.viewToolBarView);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close);
        toolbar.inflateMenu(R.menu.ic_done_menu);

        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.viewDoneItem) {
                // Saving and finishing happen only inside the callback handed to showAd.
                AdMobInterstitial.create().showAd(activity, () -> {
                    if (mEditBitmapView != null) {
                        // The drawing cache is the view as drawn, so the saved image carries the
                        // colour filter, unlike rawImage.
                        Bitmap bitmap = mEditBitmapView.getDrawingCache();
                        RxUtilities.saveBitmap(activity, "RawImage.png", bitmap).doOnSuccess(s -> {
                            Bundle bundle = new Bundle();
                            bundle.putString("rawImage", s);
                            Intent intent = new Intent();
                            intent.putExtra("data", bundle);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }).doOnError(e -> {
                            setResult(Activity.RESULT_CANCELED, new Intent());
                            finish();
                        }).onErrorComplete().subscribe();
                    }
                });

            }
            return false;
        });

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        mEditBitmapView = findViewById(R.id.viewImageView);
        // Required so getDrawingCache in the done handler returns a rendered bitmap.
        mEditBitmapView.setDrawingCacheEnabled(true);
        mEditBitmapView.setOnTouchListener(new MultiTouchListener(myTouchListener));
        mBackgroundBitmapView = findViewById(R.id.viewBackgroundView);
        mTempSeekBar = findViewById(R.id.viewTemperatureSeekBar);
        mTempSeekBar.setOnColorChangeListener(mOnColorChangeListener);
        mAdjustmentSeekBar = findViewById(R.id.viewAdjustmentSeekBar);
        mAdjustmentSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mBrightnessLayout = findViewById(R.id.viewBrightnessLayout);
        mContrastLayout = findViewById(R.id.viewContrastLayout);
        mSaturationLayout = findViewById(R.id.viewSaturationLayout);
        mExposureLayout = findViewById(R.id.viewExposureLayout);
        mHueLayout = findViewById(R.id.viewHueLayout);
        mTempLayout = findViewById(R.id.viewTempLayout);
        mSeekBarLayout = findViewById(R.id.viewAdjustmentSeekBarLayout);
        mToolScrollView = findViewById(R.id.viewMenuScrollview);
        mBrightnessIndicator = findViewById(R.id.indicator_brightness);
        mContrastIndicator = findViewById(R.id.indicator_contrast);
        mSaturationIndicator = findViewById(R.id.indicator_saturation);
        mExposureIndicator = findViewById(R.id.indicator_exposure);
        mHueIndicator = findViewById(R.id.indicator_hue);
        mTemperatureIndicator = findViewById(R.id.indicator_temp);

        mBrightnessLayout.setOnClickListener(this);
        mContrastLayout.setOnClickListener(this);
        mSaturationLayout.setOnClickListener(this);
        mExposureLayout.setOnClickListener(this);
        mHueLayout.setOnClickListener(this);
        mTempLayout.setOnClickListener(this);

        // Expects the same shape this screen returns: a bundle under "data" holding a path under
        // "rawImage".
        Bundle bundle = getIntent().getBundleExtra("data");

        if (bundle != null) {
            try {

                rawImage = BitmapUtilities.bitmap(bundle.getString("rawImage"));
                mEditBitmapView.setImageBitmap(rawImage);

                // The blurred backdrop comes from a separate Image.png in the local cache, not
                // from the passed path.
                String localPathPng = new File(FileUtilities.getLocalCache(activity), "Image.png").getAbsolutePath();
                Bitmap image = BitmapUtilities.bitmap(localPathPng);
                mBackgroundBitmapView.setImageBitmap(BitmapUtilities.blur(activity, image));

            } catch (Exception e) {
                // A failed load leaves the views empty and the screen open.
                e.printStackTrace();
            }
        }
    }

    ColorSeekBar.OnColorChangeListener mOnColorChangeListener = (colorBarPosition, alphaBarPosition, color) -> {
        // Acts only while the temperature tool is selected. If setColorBarPosition in
        // resetSeekBarProgress triggers this listener, it does so while every indicator is hidden,
        // so the call is ignored.
        if (mTemperatureIndicator.getVisibility() == View.VISIBLE) {
            temperature = mTempSeekBar.getColorIndexPosition(color);
            temperatureColor = color;
            applyAdjustments();
        }
    };

    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The visible indicator stands for the selected tool; the first visible one in this
            // order wins. Temperature is not handled here because its tool hides this slider. When
            // resetSeekBarProgress sets progress, all indicators are hidden, so none of these
            // branches runs and no stored value is overwritten with another tool's value.
            if (mBrightnessIndicator.getVisibility() == View.VISIBLE) {
                brightness = progress;
                applyAdjustments();
                return;
            }

            if (mContrastIndicator.getVisibility() == View.VISIBLE) {
                contrast = progress;
                applyAdjustments();
                return;
            }


            if (mSaturationIndicator.getVisibility() == View.VISIBLE) {
                saturation = progress;
                applyAdjustments();
                return;
            }

            if (mExposureIndicator.getVisibility() == View.VISIBLE) {
                exposure = progress;
                applyAdjustments();
                return;
            }

            if (mHueIndicator.getVisibility() == View.VISIBLE) {
                hue = progress;
                applyAdjustments();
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
     * setColorFilter replaces the view's filter, so every tool's value goes into the one filter.
     */
    private void applyAdjustments() {
        // Each argument is the slider value minus the midpoint. Example: brightness at 150 with
        // the others at 100 gives adjust(50, 0, 0, 0, 0, temperatureColor).
        mEditBitmapView.setColorFilter(ColorFilterGenerator.adjust(brightness - 100, contrast - 100,
                saturation - 100, exposure - 100, hue - 100, temperatureColor));
    }

    /**
     * Does nothing with its callbacks; it is only handed to the MultiTouchListener on the edit
     * view.
     */
    MyTouchListener myTouchListener = (view, event) -> {
    };

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Must be set before resetSeekBarProgress, which reads it to pick which stored value to
        // restore.
        selectedToolId = id;

        // Each branch must hide the indicators before restoring progress. If the previous tool's
        // indicator were still visible, setProgress would write the new tool's value into the old
        // tool's field.
        if (id == R.id.viewBrightnessLayout) {

            resetSelectedIndicators();
            resetSeekBarProgress();

            mBrightnessIndicator.setVisibility(View.VISIBLE);
            // HorizontalScrollView scrolls to the child passed here, bringing the chosen indicator
            // into view.
            mToolScrollView.requestChildFocus(mBrightnessIndicator, mBrightnessIndicator);
            mTempSeekBar.setVisibility(View.GONE);
            mAdjustmentSeekBar.setVisibility(View.VISIBLE);


            // Shows the slider row the first time any tool is picked.
            if (mSeekBarLayout.getVisibility() != View.VISIBLE)
                mSeekBarLayout.setVisibility(View.VISIBLE);
            return;
        }

        if (id == R.id.viewContrastLayout) {

            resetSelectedIndicators();
            resetSeekBarProgress();

            mContrastIndicator.setVisibility(View.VISIBLE);
            mToolScrollView.requestChildFocus(mContrastIndicator, mContrastIndicator);
            mTempSeekBar.setVisibility(View.GONE);
            mAdjustmentSeekBar.setVisibility(View.VISIBLE);


            if (mSeekBarLayout.getVisibility() != View.VISIBLE)
                mSeekBarLayout.setVisibility(View.VISIBLE);
            return;
        }

        // This branch and the ones after it have no return, but the ids differ, so no later check
        // matches.
        if (id == R.id.viewSaturationLayout) {

            resetSelectedIndicators();
            resetSeekBarProgress();

            mSaturationIndicator.setVisibility(View.VISIBLE);
            mToolScrollView.requestChildFocus(mSaturationIndicator, mSaturationIndicator);
            mTempSeekBar.setVisibility(View.GONE);
            mAdjustmentSeekBar.setVisibility(View.VISIBLE);

            if (mSeekBarLayout.getVisibility() != View.VISIBLE)
                mSeekBarLayout.setVisibility(View.VISIBLE);
        }

        if (id == R.id.viewExposureLayout) {
            resetSelectedIndicators();
            resetSeekBarProgress();

            mExposureIndicator.setVisibility(View.VISIBLE);
            mToolScrollView.requestChildFocus(mExposureIndicator, mExposureIndicator);
            mTempSeekBar.setVisibility(View.GONE);
            mAdjustmentSeekBar.setVisibility(View.VISIBLE);


            if (mSeekBarLayout.getVisibility() != View.VISIBLE)
                mSeekBarLayout.setVisibility(View.VISIBLE);
        }

        if (id == R.id.viewHueLayout) {

            resetSelectedIndicators();
            resetSeekBarProgress();

            mHueIndicator.setVisibility(View.VISIBLE);
            mToolScrollView.requestChildFocus(mHueIndicator, mHueIndicator);
            mTempSeekBar.setVisibility(View.GONE);
            mAdjustmentSeekBar.setVisibility(View.VISIBLE);


            if (mSeekBarLayout.getVisibility() != View.VISIBLE)
                mSeekBarLayout.setVisibility(View.VISIBLE);
        }

        if (id == R.id.viewTempLayout) {

            resetSelectedIndicators();
            resetSeekBarProgress();

            mTemperatureIndicator.setVisibility(View.VISIBLE);
            mToolScrollView.requestChildFocus(mTemperatureIndicator, mTemperatureIndicator);
            // Temperature swaps the plain slider for the colour bar; the other tools swap them
            // back.
            mTempSeekBar.setVisibility(View.VISIBLE);
            mAdjustmentSeekBar.setVisibility(View.GONE);


            if (mSeekBarLayout.getVisibility() != View.VISIBLE)
                mSeekBarLayout.setVisibility(View.VISIBLE);
        }

    }

    private void resetSeekBarProgress() {
        if (selectedToolId == R.id.viewBrightnessLayout) {
            // The max is set before the progress because a SeekBar clamps progress to its current
            // max. With the default max of 100, a stored 150 would come back as 100.
            mAdjustmentSeekBar.setMax(200);
            mAdjustmentSeekBar.setProgress(brightness);
        } else if (selectedToolId == R.id.viewContrastLayout) {
            mAdjustmentSeekBar.setMax(200);
            mAdjustmentSeekBar.setProgress(contrast);
        } else if (selectedToolId == R.id.viewSaturationLayout) {
            mAdjustmentSeekBar.setMax(200);
            mAdjustmentSeekBar.setProgress(saturation);
        } else if (selectedToolId == R.id.viewExposureLayout) {
            mAdjustmentSeekBar.setMax(200);
            mAdjustmentSeekBar.setProgress(exposure);
        } else if (selectedToolId == R.id.viewHueLayout) {
            mAdjustmentSeekBar.setMax(200);
            mAdjustmentSeekBar.setProgress(hue);
        } else if (selectedToolId == R.id.viewTempLayout) {
            // Only the colour bar is moved; the hidden plain slider keeps its last value.
            mTempSeekBar.setColorBarPosition(temperature);
        }
    }

    private void resetSelectedIndicators() {
        // INVISIBLE rather than GONE keeps each indicator's space, so the tool rows do not shift.
        // After this call no indicator is visible, so both slider listeners ignore changes until
        // onClick shows one.
        mBrightnessIndicator.setVisibility(View.INVISIBLE);
        mContrastIndicator.setVisibility(View.INVISIBLE);
        mSaturationIndicator.setVisibility(View.INVISIBLE);
        mExposureIndicator.setVisibility(View.INVISIBLE);
        mHueIndicator.setVisibility(View.INVISIBLE);
        mTemperatureIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Nothing is saved on close or back; the caller receives a cancelled result with an empty
        // intent.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }
}
