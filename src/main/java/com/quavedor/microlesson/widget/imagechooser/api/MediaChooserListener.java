/*
 * Joins the image and video listeners, so one implementation gets both kinds of result and a
 * single shared onError.
 */
package com.quavedor.microlesson.widget.imagechooser.api;

public interface MediaChooserListener extends ImageChooserListener,
        VideoChooserListener {
}
