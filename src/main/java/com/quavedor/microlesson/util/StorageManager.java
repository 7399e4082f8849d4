package com.quavedor.microlesson.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files (recordings, photos, downloaded videos).
 */
public class StorageManager {

    private static StorageManager instance;

    private final Context context;

    private StorageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager(context);
        }
        return instance;
    }

    /**
     * The app's folder on external storage, or "" when that storage is not available.
     */
    public String getExternalStorageDirectory() {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
