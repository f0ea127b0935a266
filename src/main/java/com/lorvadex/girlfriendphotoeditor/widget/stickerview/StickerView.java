/*
 * Draws one bitmap through mMatrix and edits that matrix from touches. ACTION_DOWN hit-tests the
 * delete handle, then the scale/rotate handle, then the bitmap, and picks a mode that later MOVE
 * and UP events act on. place sets the matrix once, as soon as both a bitmap and a non-zero size
 * exist; after that only touches change it. mCorners is refreshed before handles are drawn and on
 * each ACTION_DOWN, and the hit tests read that copy.
 */
package com.lorvadex.girlfriendphotoeditor.widget.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the editor canvas. The view fills the sticker layer; its bitmap is placed by a
 * Matrix. Dragging the bitmap moves it; the bottom-right handle scales and rotates it about its
 * centre; the top-left handle deletes it. Handles and frame are shown only in edit mode. Touches
 * that miss the bitmap (and its handles in edit mode) are not consumed, so they reach the views
 * below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }

    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture; MODE_NONE means this view
     * declined it.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE_ROTATE = 2;
    private static final int MODE_DELETE = 3;

    private final Matrix mMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mHandleRadius;
    // Corners of the bitmap in view coordinates: top-left, top-right, bottom-right, bottom-left.
    private final float[] mCorners = new float[8];

    private Bitmap mBitmap;
    /**
     * False until place has run for the current bitmap. setBitmap clears it so a new bitmap is
     * re-centred.
     */
    private boolean mPlaced;
    private boolean mInEdit;
    private OperationListener mListener;

    private int mMode = MODE_NONE;
    private float mLastX, mLastY;
    // Distance and angle of the finger from the bitmap centre while scaling/rotating.
    private float mLastDistance, mLastAngle;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mHandleRadius = 12 * density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(Color.WHITE);
        mDeletePaint.setColor(Color.rgb(229, 57, 53));
        mScalePaint.setColor(Color.rgb(30, 136, 229));
        mMarkPaint.setColor(Color.WHITE);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(2 * density);
        mMarkPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mPlaced = false;
        // Before the first layout the size is zero, so placing waits for onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            place(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Once placed, a resize doesn't re-centre, so a sticker the user has moved stays where it
        // is.
        if (!mPlaced && w > 0 && h > 0) {
            place(w, h);
        }
    }

    /**
     * Centres the bitmap, scaled down (never up) so it and its handles fit in the view.
     */
    private void place(int width, int height) {
        if (mBitmap == null) return;
        // Leaves one handle radius of margin on each side, so handles drawn on the corners stay
        // inside the view.
        float room = 2 * mHandleRadius;
        // A 1000x500 bitmap in a 600x600 view with a 24 px handle radius: room 48, scale = min(1,
        // 552/1000, 552/500) = 0.552. It is drawn 552x276 at (24, 162).
        float scale = Math.min(1f, Math.min((width - room) / mBitmap.getWidth(),
                (height - room) / mBitmap.getHeight()));
        // A view smaller than the handle margin makes the first scale zero or negative, so the
        // bitmap is fitted to the full view instead.
        if (scale <= 0) scale = Math.min(1f, Math.min((float) width / mBitmap.getWidth(),
                (float) height / mBitmap.getHeight()));
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((width - mBitmap.getWidth() * scale) / 2f,
                (height - mBitmap.getHeight() * scale) / 2f);
        mPlaced = true;
    }

    private void mapCorners() {
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        float[] src = {0, 0, w, 0, w, h, 0, h};
        mMatrix.mapPoints(mCorners, src);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) return;
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        if (!mInEdit) return;

        mapCorners();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(mCorners[i * 2], mCorners[i * 2 + 1], mCorners[j * 2], mCorners[j * 2 + 1], mFramePaint);
        }

        // Delete handle: red disc with a white cross, on the top-left corner.
        float dx = mCorners[0], dy = mCorners[1];
        float arm = mHandleRadius * 0.45f;
        canvas.drawCircle(dx, dy, mHandleRadius, mDeletePaint);
        canvas.drawLine(dx - arm, dy - arm, dx + arm, dy + arm, mMarkPaint);
        canvas.drawLine(dx - arm, dy + arm, dx + arm, dy - arm, mMarkPaint);

        // Scale/rotate handle: blue disc with a white diagonal double line, on the bottom-right corner.
        float sx = mCorners[4], sy = mCorners[5];
        canvas.drawCircle(sx, sy, mHandleRadius, mScalePaint);
        canvas.drawLine(sx - arm, sy - arm, sx + arm, sy + arm, mMarkPaint);
        canvas.drawCircle(sx + arm, sy + arm, mHandleRadius * 0.12f, mMarkPaint);
        canvas.drawCircle(sx - arm, sy - arm, mHandleRadius * 0.12f, mMarkPaint);
    }

    private boolean inHandle(float x, float y, float cx, float cy) {
        // The hit area is 1.5 times the drawn radius, so it is easier to hit than the disc itself.
        return Math.hypot(x - cx, y - cy) <= mHandleRadius * 1.5f;
    }

    private boolean inBitmap(float x, float y) {
        // Maps the touch back into bitmap pixels, so rotated or scaled stickers are tested against
        // their true outline rather than a bounding box. A matrix that can't be inverted counts as
        // a miss.
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= mBitmap.getWidth()
                && point[1] >= 0 && point[1] <= mBitmap.getHeight();
    }

    private float[] center() {
        float[] point = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
        mMatrix.mapPoints(point);
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) return false;
        float x = event.getX(), y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapCorners();
                // Delete is tested first, so where both handles overlap on a tiny sticker the
                // press picks delete.
                if (mInEdit && inHandle(x, y, mCorners[0], mCorners[1])) {
                    mMode = MODE_DELETE;
                } else if (mInEdit && inHandle(x, y, mCorners[4], mCorners[5])) {
                    mMode = MODE_SCALE_ROTATE;
                    float[] c = center();
                    // Distance and angle are taken from the bitmap's current centre, which is also
                    // the pivot, so the centre stays put while the handle moves.
                    mLastDistance = (float) Math.hypot(x - c[0], y - c[1]);
                    mLastAngle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                } else if (inBitmap(x, y)) {
                    // Tapping a sticker that is not in edit mode asks the listener to start
                    // editing it, and the same press still starts a drag.
                    if (!mInEdit && mListener != null) {
                        mListener.onEdit(this);
                    }
                    mMode = MODE_DRAG;
                } else {
                    mMode = MODE_NONE;
                    // Returning false lets the touch reach the views beneath, and this view gets
                    // no more events from this gesture.
                    return false;
                }
                mLastX = x;
                mLastY = y;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    invalidate();
                } else if (mMode == MODE_SCALE_ROTATE) {
                    float[] c = center();
                    float distance = (float) Math.hypot(x - c[0], y - c[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                    // Shrinking stops once the bitmap's shorter side would drop below a handle's size.
                    float factor = mLastDistance > 0 ? distance / mLastDistance : 1f;
                    // mapRadius(1) gives the matrix's uniform scale whatever the rotation, so side
                    // is the shorter side as drawn.
                    float side = Math.min(mBitmap.getWidth(), mBitmap.getHeight()) * mMatrix.mapRadius(1f);
                    // With a 12 px handle radius and a 30 px shorter side, a factor of 0.7 would
                    // give 21 < 24, so that shrink is skipped.
                    if (factor >= 1f || side * factor >= 2 * mHandleRadius) {
                        mMatrix.postScale(factor, factor, c[0], c[1]);
                        // Advances only when a scale is applied, so after a refused shrink the
                        // next factor is measured from the last accepted distance.
                        mLastDistance = distance;
                    }
                    mMatrix.postRotate(angle - mLastAngle, c[0], c[1]);
                    mLastAngle = angle;
                    invalidate();
                }
                mLastX = x;
                mLastY = y;
                return mMode != MODE_NONE;

            case MotionEvent.ACTION_UP:
                // The listener is told only if the finger is released inside the handle's hit
                // area, so sliding off cancels the delete.
                if (mMode == MODE_DELETE && inHandle(x, y, mCorners[0], mCorners[1]) && mListener != null) {
                    mListener.onDeleteClick();
                }
                mMode = MODE_NONE;
                return true;

            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                return true;
        }
        // Any other action, such as a second finger, is consumed only while a gesture is active.
        return mMode != MODE_NONE;
    }
}
