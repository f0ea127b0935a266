/*
 * Fits a RelativeLayout to a fixed width:height ratio, read once from XML, during measurement. It
 * then lets RelativeLayout lay out the children inside the exact size it picked.
 */
package com.lorvadex.girlfriendphotoeditor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorvadex.girlfriendphotoeditor.R;

/**
 * A RelativeLayout that keeps the width:height ratio given by app:aspectRatio (width / height,
 * default 1 = square), as large as fits in the space its parent offers.
 */
public class AspectRatioLayout extends RelativeLayout {

    private final float mAspectRatio;

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout);
        mAspectRatio = array.getFloat(R.styleable.AspectRatioLayout_aspectRatio, 1f);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean widthFree = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        boolean heightFree = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        // With no limit on either side there is nothing to fit the ratio into, so the children's
        // own measurement decides.
        if (widthFree && heightFree) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (widthFree) {
            width = Math.round(height * mAspectRatio);
        } else if (heightFree || Math.round(width / mAspectRatio) <= height) {
            height = Math.round(width / mAspectRatio);
        } else {
            width = Math.round(height * mAspectRatio);
        }
        // Both sides go down as EXACTLY so RelativeLayout keeps this size rather than measuring
        // its own.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
