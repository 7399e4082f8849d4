package com.quavedor.microlesson.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a swipe over the view by its main direction. A touch that moves less than
 * SWIPE_DISTANCE_DP is no swipe and stays with the view (a tap still clicks it); a swipe's
 * release is consumed.
 */
public abstract class OnSwipeListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE_DP = 50;

    private final float swipeDistance;
    private float downX;
    private float downY;

    public OnSwipeListener(Context context) {
        swipeDistance = SWIPE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // A clickable view takes the down itself and so still gets the rest of the touch.
                return !v.isClickable();
            case MotionEvent.ACTION_UP:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (Math.max(Math.abs(dx), Math.abs(dy)) < swipeDistance) {
                    return false;
                }
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else if (dy > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                if (v.isClickable()) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(cancel);
                    cancel.recycle();
                }
                return true;
            default:
                return false;
        }
    }

    public abstract void onSwipeTop();

    public abstract void onSwipeBottom();

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();
}
