/*
 * Supplies a plain ListView as the scrolling child that PullToRefreshBase wraps with its header,
 * footer and pull handling.
 */
package com.quavedor.microlesson.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.quavedor.pulltorefreshlibrary.PullToRefreshBase;

/**
 * Pull-to-refresh ListView.
 */
public class CustomPullToRefreshListView extends PullToRefreshBase<ListView> {

    public CustomPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The XML attrs are not passed on, so they style the wrapper and not the list.
        return new ListView(context);
    }
}
