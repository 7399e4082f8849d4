/*
 * Checks the rolling text view's timing on the main looper. run starts a roll that moves to the
 * next adapter item every ROLL_INTERVAL, stop halts it, and a click reports the position of the
 * item on show. Each rollOnce advances the looper's clock by exactly one interval, so one call is
 * one step.
 */
package com.quavedor.microlesson.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VerticalRollingTextViewTest {

    private VerticalRollingTextView rolling;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        rolling = new VerticalRollingTextView(activity, null);
        activity.setContentView(rolling);
    }

    private void setTips() {
        rolling.setDataSetAdapter(new DataSetAdapter<String>(Arrays.asList("a", "b", "c")) {
            @Override
            protected String text(String s) {
                return "tip " + s;
            }
        });
    }

    private String rollOnce() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VerticalRollingTextView.ROLL_INTERVAL));
        return rolling.getText().toString();
    }

    @Test
    public void runningBeforeTheDataArrivesRollsThroughItAndStops() {
        // The roll starts and one interval passes before any data exists. Setting the adapter
        // afterwards shows "tip a" at once, and the following steps go b, c, then wrap to a after
        // the third item.
        rolling.run();
        rollOnce();
        setTips();
        assertEquals("tip a", rolling.getText().toString());
        assertEquals("tip b", rollOnce());
        assertEquals("tip c", rollOnce());
        assertEquals("tip a", rollOnce());

        // After stop, a further interval leaves the text at "tip a".
        rolling.stop();
        assertEquals("tip a", rollOnce());
    }

    @Test
    public void aTapReportsTheShownItem() {
        // A one-slot array lets the anonymous listener write the position; -1 means no click was
        // reported.
        final int[] clicked = {-1};
        rolling.setOnItemClickListener(new VerticalRollingTextView.OnItemClickListener() {
            @Override
            public void onItemClick(VerticalRollingTextView textView, int position) {
                clicked[0] = position;
            }
        });
        setTips();
        rolling.run();
        // Two steps from "tip a" leave "tip c" on show, which is index 2.
        rollOnce();
        rollOnce();
        rolling.performClick();
        assertEquals(2, clicked[0]);
    }
}
