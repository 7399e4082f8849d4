package com.quavedor.microlesson.live.playerdemo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Captures the app's log while the live classroom is open: from start to stop, logcat writes
 * into live_log.txt in the app's cache folder.
 */
public class LogCatService extends Service {
    private Process logcat;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (logcat == null) {
            File file = new File(getCacheDir(), "live_log.txt");
            try {
                logcat = new ProcessBuilder("logcat", "-f", file.getAbsolutePath()).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
