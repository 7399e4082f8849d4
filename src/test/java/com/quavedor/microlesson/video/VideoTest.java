/*
 * Tests course playback and downloads against the stub server. A bought course plays to completion
 * and is logged as watched. A trial of an unbought course gets a one-segment playlist. A download
 * is saved under the app's external files with its playlist pointed at localhost:8899, and it can
 * be replayed from there or deleted. Before each test a new user signs in and the mobile network
 * is marked disconnected. The helpers open a course page once it has loaded, start whatever
 * activity an intent names, fetch URLs as raw bytes, and await the finished-download notification.
 * Server effects are read from the shared store while holding its lock.
 */
package com.quavedor.microlesson.video;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.activity.MyCourseActivity;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.Catalogue;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(StubServerRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class VideoTest {
    /**
     * The signed-in user's id, taken from the sign-in reply and used to look up that user's sets
     * in the store.
     */
    private String uid;

    @Before
    public void signInOnWifi() throws Exception {
        // The same clock-derived number scheme as the other tests, with the prefix "135".
        uid = AppDriver.signIn("135" + String.format("%08d", System.nanoTime() % 100000000L)).get("user_id").getAsString();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the mobile entry is replaced: its state and detailed state are DISCONNECTED while
        // its available flag is true, and the other networks are left as they are.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** The course page, once its details have arrived. */
    private static Activity detail(String courseId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("course_id", courseId);
        Activity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        await(() -> detail.findViewById(R.id.play_button) != null);
        return detail;
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The class comes from the intent's component name, so intents built by the app (the
        // player, the notification tap, the redirect page) start without the test naming a class;
        // the intent must have an explicit component.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static byte[] get(String url) throws Exception {
        // The stream is read whole in chunks of 4096 bytes until read reports the end, and
        // try-with-resources closes it even if an assertion later fails.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static File folder(String courseId) {
        // Each course's download is expected under the external files directory at
        // "haoxue/video/<courseId>"; the tests read the files there and check whether the folder
        // exists.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "haoxue/video/" + courseId);
    }

    /** The download notification of the course, once it tells the download is done. */
    private static Notification downloaded(String courseId) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the course id plus 168; course "2003" gives 2171. Comparing the
        // content text keeps the wait going until the notification under that id shows the
        // finished text, not an earlier one.
        int id = Integer.parseInt(courseId) + 168;
        await(() -> nm.getActiveNotifications().length > 0 && shadowOf(nm).getNotification(id) != null
                && "下载完成!".equals(shadowOf(shadowOf(nm).getNotification(id)).getContentText().toString()));
        return shadowOf(nm).getNotification(id);
    }

    /** Downloads the course from its page and waits for the notification that it is done. */
    private static Notification download(String courseId) throws Exception {
        // Every download test uses course 2003, so this always opens that course page and waits
        // through its download.
        detail(courseId).findViewById(R.id.download_button).performClick();
        return downloaded(courseId);
    }

    private static List<String> rows(Activity activity) throws Exception {
        return AppDriver.texts(activity.findViewById(R.id.container));
    }

    @Test
    public void playingACourseSendsItsPlayLogAndReachesCompletion() throws Exception {
        Activity detail = detail("2001");
        // The full play button is used here, unlike the trial button in the next test.
        detail.findViewById(R.id.play_button).performClick();
        // The player is started for a result; its intent is peeked until it is recorded, then
        // taken and started through start.
        await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent play = shadowOf(detail).getNextStartedActivityForResult().intent;
        ActivityController<? extends Activity> player = start(play);
        VideoView video = player.get().findViewById(R.id.video_view);
        // The player gets the server's playlist for the course at base + "/hls/2001.m3u8", and the
        // result view stays GONE until playback ends.
        assertEquals(StubServer.shared().base() + "/hls/2001.m3u8", shadowOf(video).getVideoPath());
        assertEquals(View.GONE, player.get().findViewById(R.id.play_result_view).getVisibility());

        // Completion is simulated by calling the listener that the VideoView shadow kept, with a
        // null player; the player is then paused, stopped and destroyed before the store is
        // checked.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, player.get().findViewById(R.id.play_result_view).getVisibility());
        player.pause().stop().destroy();

        Store store = StubServer.shared().store;
        // The user's "watched" set is read under the store's lock because the server thread writes
        // the same store.
        await(() -> {
            synchronized (store) {
                return Catalogue.set(store, "watched", uid).contains("2001");
            }
        });
        // The type extra set to LEARNED.ordinal() selects the learned-courses list, which has to
        // show course 2001's title.
        Activity learned = Robolectric.buildActivity(MyCourseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MyCourseActivity.class).putExtra("type", MyCourseActivity.CourseType.LEARNED.ordinal())).setup().get();
        await(() -> rows(learned).contains("一元一次方程的解法"));
    }

    @Test
    public void anUnboughtCourseIsATrialThatLeavesThePlayerWhenItEnds() throws Exception {
        Activity detail = detail("2002");
        detail.findViewById(R.id.test_play_button).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ActivityController<? extends Activity> player = start(shadowOf(detail).getNextStartedActivityForResult().intent);
        VideoView video = player.get().findViewById(R.id.video_view);
        // The trial playlist is fetched over HTTP from the player's path and must list segment 0
        // but not segment 1.
        String playlist = new String(get(shadowOf(video).getVideoPath()), StandardCharsets.UTF_8);
        assertTrue(playlist, playlist.contains("/hls/2002/0.ts") && !playlist.contains("/hls/2002/1.ts"));

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.get().isFinishing());
        // The result intent must hold play_result_code 1; a missing extra would read as the
        // default 0, so the assertion fails when no code was set.
        assertEquals(1, shadowOf(player.get()).getResultIntent().getIntExtra("play_result_code", 0));
    }

    @Test
    public void aDownloadIsStoredRewrittenForTheLocalServerAndListedInMyCourses() throws Exception {
        Notification done = download("2003");

        String base = StubServer.shared().base();
        String playlist = new String(Files.readAllBytes(new File(folder("2003"), "2003.m3u8").toPath()), StandardCharsets.UTF_8);
        // The stored playlist's key URI must point at localhost:8899/hlscheck/2003 and no longer
        // mention the server's base.
        assertTrue(playlist, playlist.contains("URI=\"http://localhost:8899/hlscheck/2003\"") && !playlist.contains(base));
        for (int n = 0; n < 4; n++) {
            // Each of the four segments 0 to 3 must be listed under its local name, such as
            // ts2.ts, ending the line. Its file must be byte-equal to the server's segment, whose
            // name is just the number, such as 2.ts.
            assertTrue(playlist, playlist.contains("http://localhost:8899/video/2003/ts" + n + ".ts\n"));
            assertTrue(Arrays.equals(get(base + "/hls/2003/" + n + ".ts"),
                    Files.readAllBytes(new File(folder("2003"), "ts" + n + ".ts").toPath())));
        }

        // The notification's PendingIntent keeps the intent it was made with; tapping must open
        // VideoPlayerActivity.
        Intent tapped = shadowOf(done.contentIntent).getSavedIntent();
        assertTrue(tapped.getComponent().getClassName().endsWith("VideoPlayerActivity"));
        // redirectPage supplies the intent for My Courses, whose list must show both the course
        // title and the delete entry.
        Activity mine = start(MyCourseActivity.redirectPage(RuntimeEnvironment.getApplication())).get();
        await(() -> rows(mine).containsAll(Arrays.asList("三角形全等的判定", "删除下载")));
    }

    @Test
    public void theLocalServerServesTheDownloadedPlaylistAndItsKey() throws Exception {
        Notification done = download("2003");
        ActivityController<? extends Activity> player = start(shadowOf(done.contentIntent).getSavedIntent());
        VideoView video = player.get().findViewById(R.id.video_view);
        // After a tap on the notification, the player's path becomes the local copy's URL,
        // localhost:8899/video/2003/2003.m3u8.
        await(() -> "http://localhost:8899/video/2003/2003.m3u8".equals(shadowOf(video).getVideoPath()));

        // The local server must return the stored playlist unchanged, and for the key path it must
        // return the same text that the stub server sends for "/hlscheck/2003.html".
        assertTrue(Arrays.equals(Files.readAllBytes(new File(folder("2003"), "2003.m3u8").toPath()), get(shadowOf(video).getVideoPath())));
        assertEquals(new String(get(StubServer.shared().base() + "/hlscheck/2003.html"), StandardCharsets.US_ASCII),
                new String(get("http://localhost:8899/hlscheck/2003"), StandardCharsets.US_ASCII));
        player.pause().stop().destroy();
    }

    @Test
    public void deletingADownloadRemovesItsFiles() throws Exception {
        download("2003");
        // ts3.ts is the last of the four segments, so its presence shows that the download
        // finished before the deletion.
        assertTrue(new File(folder("2003"), "ts3.ts").exists());
        Activity mine = start(MyCourseActivity.redirectPage(RuntimeEnvironment.getApplication())).get();
        await(() -> rows(mine).contains("删除下载"));

        // The delete entry is found by its text inside the list container. After the click, the
        // folder must be gone, the adapter must be empty and the title must no longer show.
        AppDriver.find(mine.findViewById(R.id.container), "删除下载").performClick();
        await(() -> !folder("2003").exists());
        RecyclerView list = ((CustomPullToRefreshRecyclerView) mine.findViewById(R.id.recycler_view)).getRefreshableView();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(rows(mine).contains("三角形全等的判定"));
    }
}
