package com.gensee.pdu;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Gensee live SDK (not served): the pointer marks drawn on documents.
 */
public class AnnoPointerEx {
    static Drawable circle, cross;

    public static void setPointerCircleDrawable(Drawable drawable) {
        circle = drawable;
    }

    public static void setPointerCrossDrawable(Drawable drawable) {
        cross = drawable;
    }
}
