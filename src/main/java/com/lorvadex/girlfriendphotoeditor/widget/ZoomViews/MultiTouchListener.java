package com.lorvadex.girlfriendphotoeditor.widget.ZoomViews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pans the touched view with one finger and scales/rotates it with two, through its translation,
 * scale and rotation properties. Finger positions are tracked in the parent's coordinates, which
 * do not change when the view itself moves.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private final MyTouchListener mListener;
    // Parent-space x,y pairs of the (at most two) tracked fingers at the previous event.
    private float[] mPrev;

    public MultiTouchListener(MyTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mListener.onTouch(view, event);

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            float[] points = parentPoints(view, event, -1);
            if (mPrev != null && mPrev.length == points.length) {
                if (points.length == 2) {
                    pan(view, points[0] - mPrev[0], points[1] - mPrev[1]);
                } else {
                    scaleRotate(view, mPrev, points);
                }
            }
            mPrev = points;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mPrev = null;
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            // The set of fingers changed: start again from the ones that stay down.
            int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            mPrev = parentPoints(view, event, skip);
        }
        return true;
    }

    private static void pan(View view, float dx, float dy) {
        view.setTranslationX(view.getTranslationX() + dx);
        view.setTranslationY(view.getTranslationY() + dy);
    }

    /**
     * Scales and rotates by the change of the two fingers' span and angle, then moves the view so
     * the point under the old midpoint ends up under the new one.
     */
    private static void scaleRotate(View view, float[] prev, float[] cur) {
        float prevSpan = (float) Math.hypot(prev[2] - prev[0], prev[3] - prev[1]);
        float curSpan = (float) Math.hypot(cur[2] - cur[0], cur[3] - cur[1]);
        float factor = prevSpan > 0 ? curSpan / prevSpan : 1f;
        double prevAngle = Math.atan2(prev[3] - prev[1], prev[2] - prev[0]);
        double curAngle = Math.atan2(cur[3] - cur[1], cur[2] - cur[0]);
        double delta = curAngle - prevAngle;

        // Parent-space pivot, about which scale and rotation apply.
        float px = view.getLeft() + view.getPivotX() + view.getTranslationX();
        float py = view.getTop() + view.getPivotY() + view.getTranslationY();
        float prevMidX = (prev[0] + prev[2]) / 2f, prevMidY = (prev[1] + prev[3]) / 2f;
        float curMidX = (cur[0] + cur[2]) / 2f, curMidY = (cur[1] + cur[3]) / 2f;

        view.setScaleX(view.getScaleX() * factor);
        view.setScaleY(view.getScaleY() * factor);
        view.setRotation(view.getRotation() + (float) Math.toDegrees(delta));

        // Where the old midpoint went by scaling/rotating about the pivot.
        float vx = prevMidX - px, vy = prevMidY - py;
        float cos = (float) Math.cos(delta), sin = (float) Math.sin(delta);
        float movedX = px + factor * (vx * cos - vy * sin);
        float movedY = py + factor * (vx * sin + vy * cos);
        pan(view, curMidX - movedX, curMidY - movedY);
    }

    /**
     * The first two pointers (leaving out index skip) as x,y pairs in the parent's coordinates.
     */
    private static float[] parentPoints(View view, MotionEvent event, int skip) {
        int count = 0;
        float[] points = new float[4];
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i == skip) continue;
            points[count * 2] = event.getX(i);
            points[count * 2 + 1] = event.getY(i);
            count++;
        }
        float[] result = new float[count * 2];
        System.arraycopy(points, 0, result, 0, result.length);
        view.getMatrix().mapPoints(result);
        for (int i = 0; i < result.length; i += 2) {
            result[i] += view.getLeft();
            result[i + 1] += view.getTop();
        }
        return result;
    }
}
