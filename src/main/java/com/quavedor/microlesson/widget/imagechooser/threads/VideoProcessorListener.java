/*
 * Callback that receives either the processed ChosenVideo or a text reason for failure.
 */
package com.quavedor.microlesson.widget.imagechooser.threads;

import com.quavedor.microlesson.widget.imagechooser.api.ChosenVideo;

public interface VideoProcessorListener {

    public void onProcessedVideo(ChosenVideo processedImage);

    public void onError(String reason);
}
