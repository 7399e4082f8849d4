/*
 * Stand-in for the superslim library's sectioned layout manager (not served by any registry),
 * handing on to RecyclerView's own GridLayoutManager: a section's header takes a whole row and its
 * other items share rows by the section's GridSLM column count.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.ViewGroup;

public class LayoutManager extends GridLayoutManager {

    /**
     * Spans of a row; a section's column count must divide it.
     */
    private static final int SPANS = 12;

    /**
     * Span of each adapter position, learnt from its item's GridSLM params once the item was bound
     * (params are set at binding, after the grid asked for the span). Unknown positions take a
     * whole row until then.
     */
    private final SparseIntArray spans = new SparseIntArray();

    private final Runnable relayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public LayoutManager(Context context) {
        super(context, SPANS);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spans.get(position, SPANS);
            }
        });
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Each pass binds the items that now fit, so it ends once no new item was learnt.
        while (!state.isPreLayout() && learnSpans()) {
            super.onLayoutChildren(recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (learnSpans()) {
            // A layout asked for while scrolling is dropped, so ask after it.
            postOnAnimation(relayout);
        }
        return scrolled;
    }

    private boolean learnSpans() {
        boolean changed = false;
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            if (!(params instanceof GridSLM.LayoutParams)) {
                continue;
            }
            GridSLM.LayoutParams lp = (GridSLM.LayoutParams) params;
            int position = lp.getViewAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            lp.isHeader |= position == lp.firstPosition;
            int span = lp.isHeader || lp.numColumns < 2 ? SPANS : Math.max(1, SPANS / lp.numColumns);
            if (spans.get(position, SPANS) != span) {
                spans.put(position, span);
                changed = true;
            }
        }
        if (changed) {
            getSpanSizeLookup().invalidateSpanIndexCache();
        }
        return changed;
    }
}
