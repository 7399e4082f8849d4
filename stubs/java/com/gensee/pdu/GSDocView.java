package com.gensee.pdu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Gensee live SDK (not served): the surface the shared document is drawn on;
 * the stand-in live room shares no document, so it stays blank.
 */
public class GSDocView extends View {
    public GSDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
