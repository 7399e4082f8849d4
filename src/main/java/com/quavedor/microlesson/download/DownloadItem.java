/*
 * Base type for downloadable items. DownloadFileTask updates current, size and progress, and each
 * subclass decides where the file is stored.
 */
package com.quavedor.microlesson.download;

public abstract class DownloadItem {
    public long current;
    public long size;
    public int progress;
    public String md5;
    public String name;
    public String title;
    public String downloadUrl;
    protected String downloadFilePath;

    public abstract String getDownloadFilePath();
}
