package com.quavedor.microlesson.widget.imagechooser.api;

/**
 * A picture handed back by ImageChooserManager: the copied original and two scaled-down copies
 * (thumbnail and small thumbnail), all as local file paths.
 */
public class ChosenImage {
    private final String filePathOriginal;
    private final String fileThumbnail;
    private final String fileThumbnailSmall;

    ChosenImage(String filePathOriginal, String fileThumbnail, String fileThumbnailSmall) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnail = fileThumbnail;
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }

    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }
}
