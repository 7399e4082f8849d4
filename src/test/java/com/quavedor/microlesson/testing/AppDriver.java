package com.quavedor.microlesson.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.quavedor.microlesson.http.bean.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Runs the app as a user would: starts it from the manifest's launcher intent, follows the
 * activities it starts and finishes (a back stack of Robolectric controllers, results handed back, launchMode
 * singleTop kept), taps the visible view that shows a text, types into the field with a hint and reads what the
 * screen shows. While it waits, the app's clock follows the real time that passed, as a device's does.
 */
public class AppDriver {
    /** As the wanted text of collect: every text, on screen or not. */
    private static final String ALL = new String("all");
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code each screen on the stack was started with (-1: not for a result). */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** What a screen on the stack asked another app for (a picture, a crop) and waits for. */
    private final Map<Activity, Intent> asked = new HashMap<>();
    /** The video each VideoView has been prepared for. */
    private final Map<View, String> prepared = new WeakHashMap<>();
    /** The real time up to which the app's clock has been moved on. */
    private long clockAt = System.currentTimeMillis();
    /** Toasts seen (a toast replaced by another before the driver looked is not kept). */
    private final List<String> toasts = new ArrayList<>();
    private int toastsSeen;
    private int toastsRead;

    /** Starts the app from its launcher intent and waits until the first screen has answered. */
    public static AppDriver launch() {
        Context app = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver();
        driver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return driver.settle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Waits (following started activities) until the condition holds; fails after 10 s. */
    public AppDriver until(Callable<Boolean> done) throws Exception {
        Await.await(() -> {
            follow();
            return done.call();
        });
        return this;
    }

    /** Lets the app run until nothing has changed for a while and no progress dialog shows (its requests have answered). */
    public AppDriver settle() {
        String before = null;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() < end) {
            follow();
            String now = current() + String.valueOf(texts()) + toasts().size();
            if (!now.equals(before)) {
                before = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400 && !(topDialog() instanceof ProgressDialog) && !animating()) {
                break;
            }
            sleep();
        }
        return this;
    }

    /** Whether the app is in an animation: a frame is due, or a task within the next few frames. */
    private static boolean animating() {
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        return ShadowChoreographer.getNextVsyncTimeNanos() != 0 || (next != 0 && next - SystemClock.uptimeMillis() < 50);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper up to the time now and moves to any activity started or back from a finished one. */
    private void follow() {
        long now = System.currentTimeMillis();
        // a frame at a time, as a device draws them
        for (long step = now - clockAt; step > 0; step -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, step)));
        }
        clockAt = now;
        if (current() != null) {
            snapPagers(current().getWindow().getDecorView());
            for (View video : screenShows(v -> v instanceof VideoView)) {
                prepare((VideoView) video);
            }
        }
        toasts();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(next);
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            if (!stack.isEmpty()) {
                stack.peek().start();
                // a finished screen hands its result to the one below if that started it for a result
                if (requestCodes.remove(done) >= 0) {
                    shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                stack.peek().resume();
            }
        }
    }

    /** The request code the intent was started with, read as soon as it is started (-1: none). */
    private static int requestCode(Intent intent) {
        try {
            Object request = ReflectionHelpers.callInstanceMethod(Shadow.extract(InstrumentationRegistry.getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            return ReflectionHelpers.getField(request, "requestCode");
        } catch (RuntimeException notStartedByTheApp) {
            return -1;
        }
    }

    /** Whether the top screen takes the intent itself (launchMode singleTop), as Android's onNewIntent. */
    private boolean singleTop(Intent intent) {
        if (stack.isEmpty() || !intent.getComponent().equals(current().getComponentName())) {
            return false;
        }
        try {
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || current().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Follows the app's own screens; another app's (a browser, the dialer) is left unopened, its answer awaited if asked for. */
    private void start(Intent intent) {
        int requestCode = requestCode(intent);
        if (intent.getComponent() == null) {
            if (requestCode >= 0 && current() != null) {
                asked.put(current(), intent);
            }
            return;
        }
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean uncovered = false;
        while (!stack.isEmpty() && (clearTask || current().isFinishing())) {
            requestCodes.remove(stack.pop().pause().stop().destroy().get());
            uncovered = true;
        }
        if (singleTop(intent)) {
            (uncovered ? stack.peek().start() : stack.peek().pause()).newIntent(intent).resume();
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        if (!stack.isEmpty() && !uncovered) {
            stack.peek().pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, intent).setup());
            requestCodes.put(current(), requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last that still shows, or null. */
    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The window on top: the top dialog's, else the current activity's. */
    private View top() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return current() == null ? null : current().getWindow().getDecorView();
    }

    /** The windows a finger reaches, the top one first: the current screen's shown popups (the last shown first), then top(). */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        if (current() == null) {
            return out;
        }
        IBinder screen = current().getWindow().getDecorView().getWindowToken();
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View v : views) {
            if (v.getClass().getName().startsWith(PopupWindow.class.getName()) && v.isShown()
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).token == screen) {
                out.add(0, v);
            }
        }
        out.add(top());
        return out;
    }

    /** The views on screen that are wanted, in windows() order. */
    private List<View> shown(Predicate<View> wanted) {
        List<View> out = new ArrayList<>();
        for (View window : windows()) {
            views(window, wanted, out, null);
        }
        return out;
    }

    /** The wanted views that the current screen shows, under a dialog too, laid out or not (pages and videos have no size here). */
    private List<View> screenShows(Predicate<View> wanted) {
        List<View> out = new ArrayList<>();
        views(current().getWindow().getDecorView(), wanted, out, ALL);
        return out;
    }

    private static void views(View v, Predicate<View> wanted, List<View> out, String all) {
        if (v == null || !onScreen(v, all)) {
            return;
        }
        if (wanted.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), wanted, out, all);
            }
        }
    }

    /** Whether a dialog is on top of the current screen. */
    public boolean dialogOnTop() {
        return topDialog() != null;
    }

    /** The texts the top window shows on screen, in layout order (hints of empty fields in []), then its popups'. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            collect(windows.get(i), out, null);
        }
        return out;
    }

    /** The addresses of the pages that the WebViews on screen show. */
    public List<String> pages() {
        List<String> out = new ArrayList<>();
        if (current() != null) {
            for (View page : screenShows(v -> v instanceof WebView && ((WebView) v).getUrl() != null)) {
                out.add(((WebView) page).getUrl());
            }
        }
        return out;
    }

    /** The texts shown under the view, on screen or scrolled off it (a pager's other pages). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, ALL);
        return out;
    }

    /** Shown and not scrolled off the screen sideways (a pager's other pages); lists may run below it. */
    private static boolean onScreen(View v, String wanted) {
        if (!v.isShown() || ALL == wanted) {
            return v.isShown();
        }
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[0] < v.getRootView().getWidth() && at[0] + v.getWidth() > 0;
    }

    /**
     * Ends a pager's page change at once (Robolectric draws no frames to animate the scroll), at the current
     * item's own offset, which is not its index times the width when the pager first laid out on a later item.
     */
    private static void snapPagers(View v) {
        if (v instanceof ViewPager) {
            ReflectionHelpers.callInstanceMethod(ViewPager.class, v, "scrollToItem",
                    ReflectionHelpers.ClassParameter.from(int.class, ((ViewPager) v).getCurrentItem()),
                    ReflectionHelpers.ClassParameter.from(boolean.class, false),
                    ReflectionHelpers.ClassParameter.from(int.class, 0),
                    ReflectionHelpers.ClassParameter.from(boolean.class, false));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                snapPagers(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Collects the texts under v into out, or returns the first view showing text (if wanted). */
    private static View collect(View v, List<String> out, String wanted) {
        if (v == null || !onScreen(v, wanted)) {
            return null;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            String hint = t.getHint() == null ? "" : t.getHint().toString();
            if (wanted != null && out == null && (text.equals(wanted) || (text.isEmpty() && hint.equals(wanted)))) {
                return v;
            }
            if (out != null && !text.isEmpty()) {
                out.add(text);
            } else if (out != null && v instanceof EditText && !hint.isEmpty()) {
                out.add("[" + hint + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = collect(g.getChildAt(i), out, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view on screen that shows the text (or has it as the hint of an empty field). */
    public View find(String text) {
        for (View window : windows()) {
            View v = collect(window, null, text);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("Nothing on screen shows \"" + text + "\": " + texts());
    }

    /**
     * The view on screen with the id "name" ("name:N": the Nth such view from 0, or where only one view has the
     * id, its Nth child).
     */
    public View findId(String spec) {
        String[] named = spec.split(":");
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(named[0], "id", app.getPackageName());
        List<View> found = shown(v -> id != 0 && v.getId() == id);
        if (found.isEmpty()) {
            throw new AssertionError("Nothing on screen is #" + named[0] + ": " + texts());
        }
        if (named.length == 1) {
            return found.get(0);
        }
        int n = Integer.parseInt(named[1]);
        return found.size() > 1 ? found.get(n) : ((ViewGroup) found.get(0)).getChildAt(n);
    }

    /** The view under root that shows the text, on screen or scrolled off it. */
    public static View find(View root, String text) {
        List<View> found = new ArrayList<>();
        views(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text), found, ALL);
        if (found.isEmpty()) {
            throw new AssertionError("Nothing shows \"" + text + "\": " + texts(root));
        }
        return found.get(0);
    }

    /** Taps the view showing the text and lets the app run. */
    public AppDriver tap(String text) {
        return tap(find(text));
    }

    /**
     * Taps v as a finger does: its nearest parent that is clickable clicks, one that takes touches itself gets a
     * finger's down and up, a list's row that does neither is the list's item click.
     */
    public AppDriver tap(View v) {
        while (!v.isClickable() && touchListener(v) == null && !(v.getParent() instanceof AdapterView)
                && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            v.performClick();
        } else if (touchListener(v) != null) {
            finger(v, 0.5f, 0.5f);
        } else if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        return settle();
    }

    /** Moves a finger leftwards across the list row (or the view taking touches) that shows the text. */
    public AppDriver swipe(String text) {
        View v = find(text);
        while (touchListener(v) == null && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        finger(v, 0.9f, 0.1f);
        return settle();
    }

    private static View.OnTouchListener touchListener(View v) {
        Object listeners = ReflectionHelpers.getField(v, "mListenerInfo");
        return listeners == null ? null : ReflectionHelpers.getField(listeners, "mOnTouchListener");
    }

    /** A finger down on v at the share from of its width, moved to the share to, and up; through v's window. */
    private static void finger(View v, float from, float to) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int moves = from == to ? 0 : 10;
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = at[0] + v.getWidth() * (moves == 0 ? from : from + (to - from) * Math.min(i, moves) / moves);
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Answers what the top screen asked another app for, as the phone's gallery, camera or crop app would, with a
     * plain generated JPEG: the gallery's file:// URI, the camera's file at EXTRA_OUTPUT, the crop's "data" bitmap.
     */
    public AppDriver picture() throws IOException {
        Intent request = asked.remove(current());
        if (request == null) {
            throw new AssertionError("The screen waits for no other app: " + texts());
        }
        File jpeg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        jpeg.getParentFile().mkdirs();
        Uri output = MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())
                ? (Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(jpeg);
        BufferedImage image = new BufferedImage(request.getIntExtra("outputX", 320), request.getIntExtra("outputY", 240),
                BufferedImage.TYPE_INT_RGB);
        image.createGraphics().fillRect(0, 0, image.getWidth(), image.getHeight());
        try (OutputStream out = current().getContentResolver().openOutputStream(output)) {
            ImageIO.write(image, "jpg", out);
        }
        Intent answer = new Intent();
        if ("com.android.camera.action.CROP".equals(request.getAction())) {
            answer.putExtra("data", BitmapFactory.decodeFile(jpeg.getPath()));
        } else if (Intent.ACTION_GET_CONTENT.equals(request.getAction())) {
            answer.setData(Uri.fromFile(jpeg));
        }
        stack.peek().pause().stop().start();
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, answer);
        stack.peek().resume();
        return settle();
    }

    /**
     * A VideoView given a video is prepared for it once, as the media framework does, and reports that the stream
     * has buffered enough to play (MEDIA_INFO_BUFFERING_END).
     */
    private void prepare(VideoView view) {
        ShadowVideoView shadow = shadowOf(view);
        String video = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
        if (video != null && shadow.getOnPreparedListener() != null && !video.equals(prepared.get(view))) {
            prepared.put(view, video);
            MediaPlayer player = new MediaPlayer();
            shadow.getOnPreparedListener().onPrepared(player);
            MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(view, "mOnInfoListener");
            if (info != null) {
                info.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
        }
    }

    /** Plays the video on screen to its end. */
    public AppDriver endVideo() {
        List<View> videos = screenShows(v -> v instanceof VideoView);
        if (videos.isEmpty()) {
            throw new AssertionError("No video on screen: " + texts());
        }
        shadowOf((VideoView) videos.get(0)).getOnCompletionListener().onCompletion(new MediaPlayer());
        return settle();
    }

    /** Types the value into the field with the hint. */
    public AppDriver type(String hint, String value) {
        ((EditText) find(hint)).setText(value);
        return this;
    }

    /** A new account with this mobile, signed in on the device as a returning user would be. */
    public static JsonObject signIn(String mobile) throws IOException {
        Store store = StubServer.shared().store;
        JsonObject view;
        synchronized (store) {
            JsonObject fields = new JsonObject();
            fields.addProperty("mobile", mobile);
            fields.addProperty("nickname", "学员" + mobile.substring(7));
            JsonObject user = store.newUser(fields);
            view = store.view(user, store.login(user));
        }
        UserInfo.clear();
        UserInfo.build(view.toString());
        return view;
    }

    public AppDriver back() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        return settle();
    }

    /** The texts of the toasts shown since newToasts was last called. */
    public List<String> toasts() {
        int shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        if (shown > toastsSeen) {
            toastsSeen = shown;
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        return new ArrayList<>(toasts.subList(toastsRead, toasts.size()));
    }

    public List<String> newToasts() {
        List<String> out = toasts();
        toastsRead += out.size();
        return out;
    }
}
