package com.quavedor.microlesson.util;

import android.hardware.Camera;

public class CameraUtil {

    /**
     * True when a camera exists and can be opened now (not disabled, not held by another app).
     */
    @SuppressWarnings("deprecation")
    public static boolean isCameraEnable() {
        if (Camera.getNumberOfCameras() <= 0) {
            return false;
        }
        Camera camera = null;
        try {
            camera = Camera.open(0);
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
