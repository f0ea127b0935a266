/*
 * Draws a five-stop colour bar with a circular thumb and maps touches to an integer position from
 * 0 to 100. The constructor computes the 101 colours once into mColors. onDraw, the listener
 * callback and the reverse lookup all read that table, so the thumb's colour and the reported
 * colour are the same entry. onSizeChanged lays out the bar rect and its gradient shader; touches
 * and setColorBarPosition update mPosition, redraw and notify.
 */
package com.lorvadex.girlfriendphotoeditor.widget.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of colours from warm (left) through white (middle) to cool (right) with a
 * draggable thumb. Positions run 0..100; the colour of each position is fixed, so a colour maps
 * back to its position.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        /**
         * There is no alpha bar: alphaBarPosition is always 0 and the colour is opaque.
         */
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int MAX_POSITION = 100;
    // Candle light, warm white, white, cool white, blue sky.
    private static final int[] STOPS = {
            Color.rgb(255, 147, 41),
            Color.rgb(255, 200, 140),
            Color.rgb(255, 255, 255),
            Color.rgb(200, 225, 255),
            Color.rgb(140, 180, 255)};

    /**
     * Indexed by bar position and filled once by colorAt, so lookups never interpolate again.
     */
    private final int[] mColors = new int[MAX_POSITION + 1];
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBarRect = new RectF();
    private final float mThumbRadius;
    private final float mBarHeight;

    /**
     * Starts at 50, which lands exactly on the middle stop, white; no notification is sent for
     * this starting value.
     */
    private int mPosition = MAX_POSITION / 2;
    private OnColorChangeListener mListener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * density;
        mBarHeight = 8 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mBorderPaint.setColor(Color.DKGRAY);
        for (int i = 0; i <= MAX_POSITION; i++) {
            mColors[i] = colorAt(i);
        }
    }

    /**
     * Interpolates between the two stops around the position.
     */
    private static int colorAt(int position) {
        // Position 60 gives scaled = 0.6 * 4 = 2.4, so index 2 and t 0.4: 40% of the way from
        // white to cool white, rgb(233, 243, 255).
        float scaled = position / (float) MAX_POSITION * (STOPS.length - 1);
        // Position 100 gives scaled 4; clamping the index to 3 with t = 1 returns the last stop
        // instead of reading past the array.
        int index = Math.min((int) scaled, STOPS.length - 2);
        float t = scaled - index;
        int from = STOPS[index], to = STOPS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        mListener = listener;
    }

    /**
     * The bar position whose colour is nearest to the given one (exact for the bar's own colours).
     */
    public int getColorIndexPosition(int color) {
        // Linear scan over all 101 entries by squared RGB distance, ignoring alpha; on ties the
        // lower position wins, because only a strictly smaller distance replaces best.
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i <= MAX_POSITION; i++) {
            int dr = Color.red(mColors[i]) - Color.red(color);
            int dg = Color.green(mColors[i]) - Color.green(color);
            int db = Color.blue(mColors[i]) - Color.blue(color);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * Moves the thumb to the position (clamped to 0..100) and reports it.
     */
    public void setColorBarPosition(int position) {
        // Unlike a drag, this notifies even when the position is unchanged.
        mPosition = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        notifyListener();
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onColorChangeListener(mPosition, 0, mColors[mPosition]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the thumb's diameter plus vertical padding so the thumb isn't clipped; width
        // takes what the parent offers.
        int desiredHeight = (int) Math.ceil(mThumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thumb centre reaches both bar ends, so the bar is inset by its radius.
        float left = getPaddingLeft() + mThumbRadius;
        float right = w - getPaddingRight() - mThumbRadius;
        float centerY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        mBarRect.set(left, centerY - mBarHeight / 2f, right, centerY + mBarHeight / 2f);
        // Rebuilt on every size change because the gradient's start and end x depend on the bar's
        // width. Null positions spread the stops evenly, matching colorAt.
        mBarPaint.setShader(new LinearGradient(left, 0, right, 0, STOPS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float corner = mBarHeight / 2f;
        canvas.drawRoundRect(mBarRect, corner, corner, mBarPaint);
        float x = mBarRect.left + mBarRect.width() * mPosition / MAX_POSITION;
        mThumbPaint.setColor(mColors[mPosition]);
        // Both circles are inset by the stroke width, so the border's outer edge stays within the
        // thumb radius used for measuring.
        canvas.drawCircle(x, mBarRect.centerY(), mThumbRadius - mBorderPaint.getStrokeWidth(), mThumbPaint);
        canvas.drawCircle(x, mBarRect.centerY(), mThumbRadius - mBorderPaint.getStrokeWidth(), mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Before the first layout, or when padding leaves no room, the bar has no width and
            // the division below would be meaningless.
            if (mBarRect.width() <= 0) return false;
            float fraction = (event.getX() - mBarRect.left) / mBarRect.width();
            // A touch a third of the way along gives round(33.33) = 33; touches beyond either end
            // clamp to 0 or 100.
            int position = Math.max(0, Math.min(MAX_POSITION, Math.round(fraction * MAX_POSITION)));
            // Moves that stay on the same position neither redraw nor notify.
            if (position != mPosition) {
                mPosition = position;
                invalidate();
                notifyListener();
            }
            return true;
        }
        // UP and CANCEL are reported as handled; any other action, such as a second finger going
        // down, is not consumed.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }
}
