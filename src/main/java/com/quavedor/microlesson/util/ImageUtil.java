package com.quavedor.microlesson.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

    /** Longest side of a compressed picture, in pixels. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    public interface OnImageCompression {
        /**
         * Called on the main thread with the compressed file, or with the source file when it
         * could not be compressed.
         */
        void onCompressionCompleted(String filePath);
    }

    /**
     * Scales the picture down by powers of two until its longest side is at most MAX_SIDE and
     * writes it as JPEG to destPath, off the main thread.
     */
    public static void compress(final String srcPath, final String destPath, final OnImageCompression callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = compressNow(srcPath, destPath) ? destPath : srcPath;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompressionCompleted(result);
                    }
                });
            }
        }).start();
    }

    private static boolean compressNow(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return false;
        }
        options.inSampleSize = 1;
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            MLog.w("ImageUtil", e.toString());
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
