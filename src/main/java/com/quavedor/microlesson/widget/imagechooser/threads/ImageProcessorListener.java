/*
 * Callback that receives either the processed ChosenImage or a text reason for failure.
 */
package com.quavedor.microlesson.widget.imagechooser.threads;

import com.quavedor.microlesson.widget.imagechooser.api.ChosenImage;

public interface ImageProcessorListener {

    public void onProcessedImage(ChosenImage processedImage);

    public void onError(String reason);
}
