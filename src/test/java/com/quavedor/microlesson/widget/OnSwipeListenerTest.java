/*
 * Sends OnSwipeListener a down event and an up event 100 ms apart on a plain clickable view and
 * records which of the four callbacks fired. The tests pin down that the direction follows the
 * longer of the horizontal and vertical moves, with its sign, and that a short move fires nothing
 * and onTouch returns false.
 */
package com.quavedor.microlesson.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnSwipeListenerTest {

    private String swiped;
    private OnSwipeListener listener;
    private View view;

    @Before
    public void setUp() {
        view = new View(RuntimeEnvironment.getApplication());
        view.setClickable(true);
        listener = new OnSwipeListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSwipeTop() {
                swiped = "top";
            }

            @Override
            public void onSwipeBottom() {
                swiped = "bottom";
            }

            @Override
            public void onSwipeLeft() {
                swiped = "left";
            }

            @Override
            public void onSwipeRight() {
                swiped = "right";
            }
        };
    }

    /**
     * swiped is reset first so a swipe that fires nothing leaves null. The down event is at (300,
     * 300) and the up event at (300+dx, 300+dy); y grows downward, so a negative dy is an upward
     * move.
     */
    private boolean swipe(float dx, float dy) {
        swiped = null;
        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        return listener.onTouch(view, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    @Test
    public void tellsTheFourDirectionsByTheLongerMove() {
        swipe(0, -200);
        assertEquals("top", swiped);
        // For (-60, 200) the vertical move is longer, so the result is bottom; for (-200, 60) it
        // is left; for (200, -150) the horizontal 200 beats the vertical 150, so the result is
        // right.
        swipe(-60, 200);
        assertEquals("bottom", swiped);
        swipe(-200, 60);
        assertEquals("left", swiped);
        swipe(200, -150);
        assertEquals("right", swiped);
    }

    @Test
    public void aShortMoveIsNoSwipeAndStaysWithTheView() {
        // A move of 10 in each direction fires no callback, and false from onTouch leaves the
        // touch unconsumed.
        assertFalse(swipe(10, -10));
        assertNull(swiped);
    }
}
