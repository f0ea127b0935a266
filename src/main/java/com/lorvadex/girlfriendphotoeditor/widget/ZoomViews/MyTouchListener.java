package com.lorvadex.girlfriendphotoeditor.widget.ZoomViews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gets every touch event MultiTouchListener receives, before it moves the view.
 */
public interface MyTouchListener {
    void onTouch(View view, MotionEvent event);
}
