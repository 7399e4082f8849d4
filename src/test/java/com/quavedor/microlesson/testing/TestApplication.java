package com.quavedor.microlesson.testing;

import com.facebook.soloader.SoLoader;
import com.quavedor.microlesson.MicroLessonApplication;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.util.StorageManager;

/**
 * The application under Robolectric: Fresco's native loader is put in test mode first, as no
 * Android native library loads on the JVM. Each test is a new process to the app, so the
 * singletons a process keeps are dropped as a new one would start without them.
 */
public class TestApplication extends MicroLessonApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        for (Class<?> singleton : new Class<?>[]{UserInfo.class, StorageManager.class}) {
            try {
                java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }
}
