/*
 * Hands an image URI to a Fresco SimpleDraweeView, which loads it itself; any exception is printed
 * and logged at debug level rather than propagated to the caller.
 */
package com.quavedor.microlesson.util;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    public static void loadImageAsync(SimpleDraweeView simpleDraweeView, Uri uri) {
        try {
            simpleDraweeView.setImageURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.d(TAG, "Image loading exception.");
        }
    }

    /**
     * Parses the string into a Uri first, so a parse failure is swallowed the same way as a load
     * failure.
     */
    public static void loadImageAsync(SimpleDraweeView simpleDraweeView, String uri) {
        try {
            loadImageAsync(simpleDraweeView, Uri.parse(uri));
        } catch (Exception e) {
            e.printStackTrace();
            MLog.d(TAG, "Image loading exception.");
        }
    }
}
