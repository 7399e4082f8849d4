package com.quavedor.microlesson;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.MediaStore;

import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.MediaScanProvider;
import com.quavedor.microlesson.testing.ShadowGifDrawable;
import com.quavedor.microlesson.testing.ShadowLoadingWebView;
import com.quavedor.microlesson.testing.StubServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.StubServer;

/**
 * Not a test: the start command (README "Start"). Starts the server stand-in and the app from its
 * launcher intent, then follows the steps of the "steps" property (separated by ";"): a text taps
 * what shows it, "hint=value" types into the field with that hint ("@sms" is the code the stand-in
 * last sent to the mobile typed before), "back" presses Back, "#id" (or "#id:N") taps a view by its id,
 * "swipe:text" swipes the row showing the text leftwards, "@picture" answers a picture request as the phone's
 * picture apps would, "@end" plays the shown video to its end. After each step it prints the screen's texts, the
 * pages shown and the toasts. The GIF library's native decoder can't load on the JVM, so its drawables are still
 * and empty (ShadowGifDrawable); pages finish loading as on a device (ShadowLoadingWebView).
 */
@RunWith(StubServerRunner.class)
@Config(shadows = {ShadowGifDrawable.class, ShadowGifDrawable.Decoder.class, ShadowLoadingWebView.class},
        instrumentedPackages = "pl.droidsonroids.gif")
public class StartApp {

    @Test
    public void run() throws Exception {
        // frames wait for the clock as on a device, instead of moving it on by a frame each
        ShadowChoreographer.setPaused(true);
        // installed with target SDK 22, the app holds its manifest's permissions; the phone has a back camera
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        AppDriver app = AppDriver.launch();
        print("start", app);
        String mobile = "";
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            int eq = step.indexOf('=');
            if ("back".equals(step)) {
                app.back();
            } else if ("@picture".equals(step)) {
                app.picture();
            } else if ("@end".equals(step)) {
                app.endVideo();
            } else if (step.startsWith("#")) {
                app.tap(app.findId(step.substring(1)));
            } else if (step.startsWith("swipe:")) {
                app.swipe(step.substring("swipe:".length()));
            } else if (eq > 0) {
                String value = step.substring(eq + 1);
                if ("@sms".equals(value)) {
                    value = StubServer.shared().store.smsCodes.get(mobile);
                } else if (value.matches("1\\d{10}")) {
                    mobile = value;
                }
                app.type(step.substring(0, eq), value);
            } else {
                app.tap(step);
            }
            print(step, app);
        }
    }

    private static void print(String step, AppDriver app) {
        System.out.println("> " + step);
        System.out.println("  [" + (app.current() == null ? "-" : app.current().getClass().getSimpleName())
                + (app.dialogOnTop() ? ", dialog" : "") + "] "
                + String.join(" | ", app.texts()));
        for (String page : app.pages()) {
            System.out.println("  (page) " + page);
        }
        for (String toast : app.newToasts()) {
            System.out.println("  (toast) " + toast);
        }
    }
}
