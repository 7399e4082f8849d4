/*
 * Puts a CustomPullToRefreshRecyclerView with three 20-pixel rows into an activity and drives it
 * with synthetic drags, counting refresh and load-more callbacks. In BOTH mode, a short pull does
 * nothing, a long pull down refreshes, and a pull up cannot load more until onRefreshComplete ends
 * the refresh. In PULL_FROM_START mode, only the pull down acts.
 */
package com.quavedor.microlesson.widget.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.pulltorefreshlibrary.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomPullToRefreshRecyclerViewTest {

    private CustomPullToRefreshRecyclerView refreshView;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        refreshView = new CustomPullToRefreshRecyclerView(activity, null);
        RecyclerView list = refreshView.getRefreshableView();
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Three rows of 20 pixels keep the list short, so it is at its start and its end
                // at once and a pull can begin in either direction without scrolling.
                row.setHeight(20);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        refreshView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                refreshes++;
            }

            @Override
            public void onPullUpToLoadMore() {
                loads++;
            }
        });
        activity.setContentView(refreshView);
        // Idling the looper runs the pending layout, so the view is measured before the first
        // touch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pull(float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        // The first move is 30 pixels toward toY: 100 to 500 gives +30 and 400 to 0 gives -30.
        // Then the drag moves to toY and lifts there, with events 10 ms apart, and idling runs
        // whatever the release posted.
        float step = Math.signum(toY - fromY) * 30;
        refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 50, fromY + step, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothModeRefreshesOnPullDownLoadsMoreOnPullUpOneAtATime() {
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        // A drag from 100 to 130 moves only the 30 pixels of the first step, which is too short to
        // refresh.
        pull(100, 130);
        assertEquals("a short pull is let go", 0, refreshes);

        pull(100, 500);
        assertEquals(1, refreshes);
        // A pull up during the running refresh must not load.
        pull(400, 0);
        assertEquals("no load while the refresh runs", 0, loads);

        refreshView.onRefreshComplete();
        // Once the refresh is complete, the same pull up loads once and does not start another
        // refresh.
        pull(400, 0);
        assertEquals(1, loads);
        assertEquals(1, refreshes);
    }

    @Test
    public void pullFromStartModeNeverLoadsMore() {
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A pull up in this mode never loads, but a pull down still refreshes.
        pull(400, 0);
        assertEquals(0, loads);
        pull(100, 500);
        assertEquals(1, refreshes);
    }
}
