/*
 * Supplies a RecyclerView to PullToRefreshBase and watches its scrolling to tell a listener when
 * adapter position 0 leaves or re-enters the top of the list. A scroll listener added in the
 * constructor recomputes visibility on each scroll and compares it with the stored flag, so only
 * changes are reported.
 */
package com.quavedor.microlesson.widget.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.quavedor.pulltorefreshlibrary.PullToRefreshBase;

/**
 * Pull-to-refresh RecyclerView. The list's first item counts as its header: the listener hears
 * when it scrolls out of view and back.
 */
public class CustomPullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public interface OnHeaderVisibilityChangeListener {
        void onHeaderVisibilityChanged(boolean isHeaderVisible);
    }

    private OnHeaderVisibilityChangeListener onHeaderVisibilityChangeListener;
    /**
     * Starts true because a new list shows position 0 or nothing, so the first report can only be
     * a scroll away from the top.
     */
    private boolean headerVisible = true;

    public CustomPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Works here because the super constructor has already called createRefreshableView.
        getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // An empty list counts as visible. Otherwise the first laid-out child must be
                // adapter position 0: if child 0 is position 3, visible is false.
                boolean visible = recyclerView.getChildCount() == 0
                        || recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) == 0;
                if (visible != headerVisible) {
                    headerVisible = visible;
                    if (onHeaderVisibilityChangeListener != null) {
                        onHeaderVisibilityChangeListener.onHeaderVisibilityChanged(visible);
                    }
                }
            }
        });
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context);
    }

    /**
     * Setting the listener does not report the current state, and null stops reports.
     */
    public void setOnHeaderVisibilityChangeListener(OnHeaderVisibilityChangeListener listener) {
        onHeaderVisibilityChangeListener = listener;
    }
}
