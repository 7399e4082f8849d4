package io.vov.vitamio.widget;

import android.content.Context;

/**
 * Stand-in for the Vitamio player library (not served): android's own play controls.
 */
public class MediaController extends android.widget.MediaController {
    public MediaController(Context context) {
        super(context);
    }
}
