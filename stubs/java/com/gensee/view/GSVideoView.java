package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Gensee live SDK (not served): the surface the live video is drawn on; the
 * stand-in live room sends no frames, so it stays blank.
 */
public class GSVideoView extends View {
    public GSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
