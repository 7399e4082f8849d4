package com.quavedor.microlesson.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    /** Not enough free space for the file. */
    private static final int STATUS_INSUFFICIENT_SPACE = 498;
    /** No writable folder, or the name is empty. */
    private static final int STATUS_FILE_ERROR = 492;

    public static class GenerateSaveFileException extends Exception {
        private final int status;

        public GenerateSaveFileException(int status, String message) {
            super(message);
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteAllFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFile(child);
            }
        }
        file.delete();
    }

    /**
     * An upload key: the MD5 of the input and the current time, with the extension.
     */
    public static String generateCdnFileName(String input, String extension) {
        return Md5Util.md5(input + System.currentTimeMillis()) + "." + extension;
    }

    /**
     * Picks the path to download fileName into: the app's download folder (internal storage when
     * no external one), with "-1", "-2"... added before the extension when the name is taken.
     *
     * @param mimeType      unused hint, may be null
     * @param contentLength the expected size in bytes, 0 when unknown
     */
    public static String generateSaveFile(Context context, String fileName, String mimeType, long contentLength)
            throws GenerateSaveFileException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (TextUtils.isEmpty(fileName) || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new GenerateSaveFileException(STATUS_FILE_ERROR, "Cannot create a file in " + dir);
        }
        if (dir.getUsableSpace() < contentLength) {
            throw new GenerateSaveFileException(STATUS_INSUFFICIENT_SPACE, "Not enough space for " + fileName);
        }
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot) : "";
        File file = new File(dir, fileName);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "-" + i + extension);
        }
        return file.getAbsolutePath();
    }
}
