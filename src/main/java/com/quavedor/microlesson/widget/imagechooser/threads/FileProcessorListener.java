/*
 * Callback that receives either the processed ChosenFile or a text reason for failure.
 */
package com.quavedor.microlesson.widget.imagechooser.threads;

import com.quavedor.microlesson.widget.imagechooser.api.ChosenFile;

public interface FileProcessorListener {

    public void onProcessedFile(ChosenFile processedFile);

    public void onError(String reason);
}
