package com.quavedor.microlesson.testing;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import pl.droidsonroids.gif.GifDrawable;

/**
 * android-gif-drawable decodes in an Android-only native library that no JVM loads, so a test
 * whose screen makes a GifDrawable (the "playing" animation of the voice buttons) runs with this
 * shadow, together with ShadowGifDrawable.Decoder, and with the package instrumented:
 * {@code @Config(shadows = {ShadowGifDrawable.class, ShadowGifDrawable.Decoder.class},
 * instrumentedPackages = "pl.droidsonroids.gif")}. The drawable is still and empty and only keeps
 * whether it was started.
 */
@Implements(GifDrawable.class)
public class ShadowGifDrawable {
    private boolean running;

    /** The library's decoder handle: no native library is loaded and no file is opened. */
    @Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
    public static class Decoder {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void __constructor__(AssetFileDescriptor afd) {
        }
    }

    @Implementation
    protected void __constructor__(Resources res, int id) {
    }

    @Implementation
    protected void __constructor__(@ClassName("pl.droidsonroids.gif.GifInfoHandle") Object handle,
                                   GifDrawable oldDrawable, ScheduledThreadPoolExecutor executor,
                                   boolean renderingTriggeredOnDraw) {
    }

    @Implementation
    public void start() {
        running = true;
    }

    @Implementation
    public void stop() {
        running = false;
    }

    @Implementation
    public boolean isRunning() {
        return running;
    }

    @Implementation
    public int getIntrinsicWidth() {
        return 0;
    }

    @Implementation
    public int getIntrinsicHeight() {
        return 0;
    }

    @Implementation
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Implementation
    public boolean setVisible(boolean visible, boolean restart) {
        return false;
    }

    @Implementation
    protected void onBoundsChange(Rect bounds) {
    }

    @Implementation
    public void draw(Canvas canvas) {
    }
}
