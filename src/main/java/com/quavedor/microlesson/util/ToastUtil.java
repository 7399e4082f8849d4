/*
 * Shows short toasts through the application context and runs them on the main looper, so
 * worker-thread callbacks can report errors directly.
 */
package com.quavedor.microlesson.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavedor.microlesson.MicroLessonApplication;

public class ToastUtil {

    /**
     * Callable from any thread: the toast is shown on the main thread. Empty messages show nothing.
     */
    public static void show(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MicroLessonApplication.getsApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        };
        // A thread without a looper gets null from myLooper, which never equals the main looper,
        // so its toast is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
