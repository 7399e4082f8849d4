package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the Gensee live SDK (not served): the live room's chat list.
 */
public class GSImplChatView extends ListView {
    public GSImplChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
