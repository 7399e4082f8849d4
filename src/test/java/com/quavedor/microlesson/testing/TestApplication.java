package com.quavedor.microlesson.testing;

import com.facebook.soloader.SoLoader;
import com.quavedor.microlesson.MicroLessonApplication;

/**
 * The application under Robolectric: Fresco's native loader is put in test mode first, as no
 * Android native library loads on the JVM.
 */
public class TestApplication extends MicroLessonApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
