package com.gensee.pdu;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Gensee live SDK (not served): the free-pen mark drawn on documents.
 */
public class AnnoFreepenEx {
    static Drawable freepen;

    public static void setFreepenExDrawable(Drawable drawable) {
        freepen = drawable;
    }
}
