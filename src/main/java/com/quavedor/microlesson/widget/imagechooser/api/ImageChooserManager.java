/*
 * Turns a gallery pick or a camera shot into local files and hands them to an
 * ImageChooserListener. Between choose and submit the manager keeps the chooser type and, for the
 * camera, the output path, so the same instance, or one given that path through reinitialize, must
 * receive the result. Processing copies the source, checks that it decodes as a picture,
 * optionally writes two JPEGs downscaled by powers of two beside it, and reports through the
 * ImageProcessorListener methods, which pass the result on only when a listener is set.
 */
package com.quavedor.microlesson.widget.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavedor.microlesson.widget.imagechooser.threads.ImageProcessorListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the gallery (ChooserType.REQUEST_PICK_PICTURE) or takes one with the camera
 * (REQUEST_CAPTURE_PICTURE). choose() starts the system screen with the chooser type as request
 * code; the caller hands the result to submit(), which copies the picture into the chooser's
 * folder, makes thumbnails when asked, and reports to the listener from a worker thread.
 */
public class ImageChooserManager implements ImageProcessorListener {
    /**
     * Subfolder of the app's external files folder, or of internal storage when no external one
     * exists; captures, copies and thumbnails all go here, and clearOldFiles empties it.
     */
    private static final String FOLDER = "imagechooser";
    /**
     * Longest side for the thumbnail and the small thumbnail; scale doubles the sample size until
     * the decoded side fits.
     */
    private static final int THUMBNAIL_SIDE = 320;
    private static final int THUMBNAIL_SMALL_SIDE = 96;

    private final Activity activity;
    private final int chooserType;
    private final boolean shouldCreateThumbnails;
    private ImageChooserListener listener;
    /**
     * Camera output path, written by choose or reinitialize and read by submit; null for the
     * gallery.
     */
    private String filePath;

    public ImageChooserManager(Activity activity, int chooserType, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.chooserType = chooserType;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Deletes the pictures and thumbnails earlier choices left in the chooser's folder.
     */
    public void clearOldFiles() {
        // listFiles returns null when the folder cannot be listed, and nothing is deleted then.
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Returns the file the camera writes to, or null for the gallery, whose pick arrives in submit.
     */
    public String choose() throws Exception {
        // Checked before any screen starts, because every result and error is delivered only to
        // the listener.
        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener not set");
        }
        Intent intent;
        if (ChooserType.REQUEST_PICK_PICTURE == chooserType) {
            // Reset so choose returns null for the gallery even after an earlier camera choice on
            // this instance.
            filePath = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else if (ChooserType.REQUEST_CAPTURE_PICTURE == chooserType) {
            // The millisecond timestamp keeps captures apart, and the file lies in the chooser
            // folder, so copyToFolder later uses it in place.
            filePath = new File(folder(), "capture_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        } else {
            throw new IllegalArgumentException("Unsupported chooser type: " + chooserType);
        }
        // Passing the chooser type as the request code lets submit reject results that belong to
        // other requests.
        activity.startActivityForResult(intent, chooserType);
        return filePath;
    }

    /**
     * Restores the camera's output path after the manager was rebuilt.
     */
    public void reinitialize(String path) {
        filePath = path;
    }

    public void submit(int requestCode, Intent data) {
        final Uri source;
        // A foreign request code, a missing gallery Uri or no camera path all call onError at once
        // on the caller's thread, before any worker starts.
        if (requestCode != chooserType) {
            source = null;
        } else if (ChooserType.REQUEST_PICK_PICTURE == requestCode) {
            source = data == null ? null : data.getData();
        } else {
            // The camera writes to the file named in EXTRA_OUTPUT, so the Uri is rebuilt from the
            // saved path instead of being read from data.
            source = filePath == null ? null : Uri.fromFile(new File(filePath));
        }
        if (source == null) {
            onError("No picture was chosen");
            return;
        }
        // Each submit starts its own thread, so two quick submits run at the same time and may
        // report in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                process(source);
            }
        }).start();
    }

    private void process(Uri source) {
        try {
            File original = copyToFolder(source);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // A bounds-only decode reads the size without loading pixels; BitmapFactory reports -1
            // when it cannot decode, so a size of zero or less means the copy is no picture.
            BitmapFactory.decodeFile(original.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                onError("Not a picture: " + source);
                return;
            }
            // Without thumbnails, both thumbnail paths point at the original file.
            String thumbnail = original.getAbsolutePath();
            String thumbnailSmall = thumbnail;
            if (shouldCreateThumbnails) {
                thumbnail = scale(original, bounds, THUMBNAIL_SIDE, "_thumbnail");
                thumbnailSmall = scale(original, bounds, THUMBNAIL_SMALL_SIDE, "_thumbnail_small");
            }
            onProcessedImage(new ChosenImage(original.getAbsolutePath(), thumbnail, thumbnailSmall));
        } catch (IOException e) {
            // Copy, decode and write failures all arrive here as IOException and reach the
            // listener as onError.
            onError(e.toString());
        }
    }

    /**
     * A camera picture already lies in the folder; a gallery pick is copied there.
     */
    private File copyToFolder(Uri source) throws IOException {
        // The parent folder is compared, so a file Uri from anywhere else is still copied.
        if ("file".equals(source.getScheme()) && new File(source.getPath()).getParentFile().equals(folder())) {
            return new File(source.getPath());
        }
        // Every copy gets a .jpg name whatever its real format, and scale depends on that to
        // insert its suffix.
        File target = new File(folder(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = activity.getContentResolver().openInputStream(source);
        // openInputStream can return null, which is turned into an IOException so that process
        // reports it.
        if (in == null) {
            throw new IOException("Cannot read " + source);
        }
        OutputStream out;
        // The input is closed here because a failed open happens before the finally below can run.
        try {
            out = new FileOutputStream(target);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return target;
    }

    private String scale(File original, BitmapFactory.Options bounds, int maxSide, String suffix) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: a 4000×3000 picture with maxSide 320 stops at sample size 16, since 4000/8 =
        // 500 > 320 but 4000/16 = 250; with maxSide 96, 4000/32 = 125 and 4000/64 = 62, so it
        // stops at 64.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(original.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + original);
        }
        // Replaces ".jpg" with the suffixed form, so pick_123.jpg becomes pick_123_thumbnail.jpg
        // beside its original.
        File target = new File(folder(), original.getName().replace(".jpg", suffix + ".jpg"));
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            // The stream is closed and the bitmap freed even when compress throws.
            out.close();
            bitmap.recycle();
        }
        return target.getAbsolutePath();
    }

    private File folder() {
        File base = activity.getExternalFilesDir(null);
        // mkdirs runs on every call, so a folder removed since the last call is made again before
        // use.
        File folder = new File(base != null ? base : activity.getFilesDir(), FOLDER);
        folder.mkdirs();
        return folder;
    }

    @Override
    public void onProcessedImage(ChosenImage processedImage) {
        // With no listener set, the result is dropped; results arrive on the processing thread.
        if (listener != null) {
            listener.onImageChosen(processedImage);
        }
    }

    @Override
    public void onError(String reason) {
        if (listener != null) {
            listener.onError(reason);
        }
    }
}
