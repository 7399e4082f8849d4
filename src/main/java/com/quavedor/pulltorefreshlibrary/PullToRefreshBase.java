/*
 * Stacks header, scrolling child and footer in a vertical layout whose negative padding hides
 * header and footer, and shows them by scrolling the layout itself. Both touch methods record the
 * down point, and startPullIfReady turns a drag at an allowed edge into a pull. onTouchEvent then
 * follows the finger at half speed. On release it either snaps back, or parks the loading view and
 * calls the callback. While refreshing is set, no new pull starts until onRefreshComplete scrolls
 * back to 0.
 */
package com.quavedor.pulltorefreshlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavedor.microlesson.R;

/**
 * Wraps a scrolling view T. Pulling T down past its top shows a header and, released far enough,
 * asks for a refresh; pulling it up past its bottom shows a footer and asks to load more. The
 * Mode says which of the two pulls count. The header or footer stays until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Stored by ordinal (NetworkRefreshableListActivity.Settings), so the order must stay.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface RefreshCallback {
        void onPullDownToRefresh();

        void onPullUpToLoadMore();
    }

    /**
     * The scroll is the finger travel divided by this value, so a 100 px drag moves the content 50
     * px.
     */
    private static final float FRICTION = 2f;
    private static final int RESET_DURATION = 200;

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    /**
     * Header and footer height, 60 dp (120 px at density 2), and also the pull distance needed to
     * trigger the callback.
     */
    private final int loadingSize;
    private final int touchSlop;
    private Mode mode = Mode.BOTH;
    private RefreshCallback refreshCallback;
    private float downY;
    /**
     * 1 while pulling from the start, -1 while pulling from the end, 0 otherwise.
     */
    private int pulling;
    private boolean refreshing;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        loadingSize = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = addLoadingView(context);
        // Called between the two loading views so the children are ordered header, child, footer.
        // It runs before the subclass's own fields are set, so overrides must not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the child fill whatever height the two loading views leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        footer = addLoadingView(context);
        // Header and footer lie just outside the visible area until a pull scrolls them in.
        setPadding(0, -loadingSize, 0, -loadingSize);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private TextView addLoadingView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));
        return view;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * Hides the header or footer of a running refresh; without one it does nothing.
     */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            smoothScrollTo(0);
        }
    }

    private void startPullIfReady(float dy) {
        // Once a direction is chosen, or during a refresh, nothing more is decided until the next
        // ACTION_DOWN resets pulling.
        if (refreshing || pulling != 0) {
            return;
        }
        // A pull from the start needs a downward drag beyond the slop while the child cannot
        // scroll up. With slop 16, dy 20 at the top under BOTH gives pulling = 1.
        if (dy > touchSlop && mode.allowsStart() && !refreshableView.canScrollVertically(-1)) {
            pulling = 1;
        } else if (dy < -touchSlop && mode.allowsEnd() && !refreshableView.canScrollVertically(1)) {
            pulling = -1;
        }
        // Stops a running snap-back so it does not fight the finger.
        if (pulling != 0 && scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startPullIfReady(event.getY() - downY);
                break;
            default:
                break;
        }
        // Returning true steals the gesture from the child, and later moves come to onTouchEvent.
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = 0;
                // Claims the stream only when a pull could start, so a down event is refused while
                // refreshing or when the mode is DISABLED.
                return !refreshing && mode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                startPullIfReady(event.getY() - downY);
                if (pulling != 0) {
                    // The distance is signed by direction and clamped at 0, so dragging back past
                    // the start point does not flip the pull. For example, pulling = −1 and a
                    // finger move of −150 give distance 75 and scrollTo(0, 75), which reveals the
                    // footer.
                    int distance = Math.max(0, (int) (pulling * (event.getY() - downY) / FRICTION));
                    scrollTo(0, -pulling * distance);
                    showLabel(distance >= loadingSize ? R.string.pull_to_refresh_release_label
                            : pulling > 0 ? R.string.pull_to_refresh_pull_label
                            : R.string.pull_to_refresh_from_bottom_pull_label);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling == 0) {
                    return false;
                }
                int direction = pulling;
                pulling = 0;
                // A release short of one loading height, for example 100 px of scroll with a 120
                // px loading size, snaps back without a callback.
                if (Math.abs(getScrollY()) < loadingSize) {
                    smoothScrollTo(0);
                    return true;
                }
                // Set before the callback, so a callback that calls onRefreshComplete
                // synchronously still clears it.
                refreshing = true;
                showLabel(R.string.pull_to_refresh_refreshing_label);
                // Parks exactly one loading height away: −120 shows the header, +120 the footer.
                smoothScrollTo(-direction * loadingSize);
                if (refreshCallback != null) {
                    if (direction > 0) {
                        refreshCallback.onPullDownToRefresh();
                    } else {
                        refreshCallback.onPullUpToLoadMore();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Both views get the same text, since a pull reveals only one of them.
     */
    private void showLabel(int label) {
        header.setText(label);
        footer.setText(label);
    }

    private void smoothScrollTo(int y) {
        // Only one animator may write the scroll position at a time.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(RESET_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }
}
