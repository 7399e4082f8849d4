package com.quavedor.microlesson.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Waits for asynchronous work (loopj posts its HTTP callbacks to the main looper) by idling
 * Robolectric's main looper until the condition holds; fails after 10 seconds.
 */
public final class Await {

    private Await() {
    }

    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met within 10 s");
            }
            Thread.sleep(5);
        }
    }
}
