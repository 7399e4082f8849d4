/*
 * Robolectric tests of asking a question, run against the stub server through StubServerRunner.
 * They cover choosing a subject, attaching a gallery picture and text, uploading and listing the
 * ask, refusing incomplete asks, dropping an interrupted recording, and a teacher's reply being
 * adopted. Each test signs in as a fresh student, then uses await to poll until background work
 * shows in the views or in the server's shared store. Activities are built directly, and results
 * are passed between them by hand with receiveResult.
 */
package com.quavedor.microlesson.activity;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Invitation;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.ShadowGifDrawable;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The GIF shadows need the library's package instrumented so they replace its classes.
 */
@RunWith(StubServerRunner.class)
@Config(shadows = {ShadowGifDrawable.class, ShadowGifDrawable.Decoder.class}, instrumentedPackages = "pl.droidsonroids.gif")
public class AskTest {
    // The signed-in student's JSON; its user_id marks this student's asks in the store.
    private JsonObject student;

    @Before
    public void signIn() throws Exception {
        // Builds an 11-digit mobile from the last 8 digits of nanoTime, zero-padded. For example,
        // 123456789012 gives "13456789012", so each test gets its own account and its own asks.
        student = AppDriver.signIn("134" + String.format("%08d", System.nanoTime() % 100000000L));
    }

    private static Store store() throws Exception {
        return StubServer.shared().store;
    }

    /** The student's asks on the stand-in. */
    private int asksOf(String uid) throws Exception {
        int n = 0;
        // Reads the store's "asks" state and counts the entries whose student field equals uid.
        for (JsonObject ask : store().<List<JsonObject>>state("asks", ArrayList::new)) {
            n += uid.equals(ask.get("student").getAsString()) ? 1 : 0;
        }
        return n;
    }

    private static Activity openAsking() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskingActivity.class)
                .putExtra("show_category", true).putExtra("select_type", 1);
        // setup() runs create, start and resume, so the returned screen is ready for clicks.
        return Robolectric.buildActivity(AskingActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity, int id) {
        // The id belongs to the pull-to-refresh wrapper, whose inner RecyclerView holds the
        // adapter.
        return ((CustomPullToRefreshRecyclerView) activity.findViewById(id)).getRefreshableView();
    }

    /** Picks the first subject of the grid SubjectSelectionActivity shows, as the user would. */
    private static void pickSubject(Activity asking) throws Exception {
        asking.findViewById(R.id.asking_category).performClick();
        // Robolectric records the start instead of launching, so the test builds the selection
        // screen from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(asking).getNextStartedActivityForResult();
        Activity selection = Robolectric.buildActivity(SubjectSelectionActivity.class, request.intent).setup().get();
        RecyclerView grid = list(selection, R.id.recycler_view);
        // Waits until the adapter has loaded more than one item and position 1 is laid out, since
        // loading is asynchronous.
        await(() -> grid.getAdapter().getItemCount() > 1 && grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.subject_icon).performClick();
        assertTrue(selection.isFinishing());
        // Delivers the selection's result intent back to the asking screen, as the system would.
        shadowOf(asking).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        // The category row must now show the chosen subject's label.
        assertEquals("初中数学", ((TextView) asking.findViewById(R.id.asking_category)).getText().toString());
    }

    @Test
    public void anAskWithTextAndPictureIsUploadedAndListed() throws Exception {
        Activity asking = openAsking();
        pickSubject(asking);
        File photo = new File(asking.getCacheDir(), "photo.png");
        // Writes a 64×48 PNG into the cache to serve as the gallery picture.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);

        asking.findViewById(R.id.question_capture_button).performClick();
        // The gallery option is found by its text in the dialog opened by the capture button.
        AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), asking.getString(R.string.pick_from_gallery)).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(asking).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Answers the gallery request with the file's Uri.
        shadowOf(asking).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Loading the picked picture is asynchronous, so the test waits for the preview to appear.
        await(() -> asking.findViewById(R.id.question_picture).getVisibility() == View.VISIBLE);

        ((EditText) asking.findViewById(R.id.asking_description)).setText("这道方程题怎么解？");
        asking.findViewById(R.id.submit_button).performClick();
        // Submitting finishes the screen and starts LaunchingGameActivity for a result.
        await(asking::isFinishing);
        assertEquals(LaunchingGameActivity.class.getName(),
                shadowOf(asking).getNextStartedActivityForResult().intent.getComponent().getClassName());

        String uid = student.get("user_id").getAsString();
        JsonObject ask = null;
        // Keeps the last ask in store order whose student field equals this student's id.
        for (JsonObject a : store().<List<JsonObject>>state("asks", ArrayList::new)) {
            ask = uid.equals(a.get("student").getAsString()) ? a : ask;
        }
        // The storage key is the picture URL with the store's files prefix removed.
        String key = ask.get("picture").getAsString().replace(store().url("/files/"), "");
        // the chooser's copy of the picture, compressed beside it
        File upload = new File(asking.getExternalFilesDir(null), "imagechooser").listFiles((dir, name) -> name.contains("_compressed."))[0];
        // The file may reach the store after the ask record, so the test waits for it.
        await(() -> store().files.containsKey(key));
        // The stored bytes must equal the compressed copy, not the original photo.
        assertArrayEquals(Files.readAllBytes(upload.toPath()), store().files.get(key));

        Activity history = Robolectric.buildActivity(InvitationRecordActivity.class).setup().get();
        RecyclerView records = list(history, R.id.recycler_view);
        // The fresh account has only this ask, so it is the row at position 0.
        await(() -> records.findViewHolderForAdapterPosition(0) != null);
        assertEquals("[ 约答疑 ] 这道方程题怎么解？", ((TextView) records.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void theAskHistoryStaysOpenWhenThePhoneTurns() throws Exception {
        // recreate() rebuilds the activity as a configuration change would.
        Activity history = Robolectric.buildActivity(InvitationRecordActivity.class).setup().recreate().get();
        assertFalse(history.isFinishing());
    }

    @Test
    public void aRecordingCutShortByLeavingTheScreenIsDropped() throws Exception {
        // Opened without show_category, unlike openAsking.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskingActivity.class).putExtra("select_type", 1);
        ActivityController<AskingActivity> asking = Robolectric.buildActivity(AskingActivity.class, intent).setup();
        View mic = asking.get().findViewById(R.id.audio_button);
        // The long press starts recording, and the finger stays down until the ACTION_UP below.
        assertTrue(mic.performLongClick());
        asking.pause().resume(); // a call comes in while the finger is still down
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The delete control stays hidden, so no recording was kept.
        assertEquals(View.GONE, asking.get().findViewById(R.id.delete_audio).getVisibility());
    }

    @Test
    public void anAskNeedsASubjectAndSomethingToSay() throws Exception {
        Activity asking = openAsking();
        ((EditText) asking.findViewById(R.id.asking_description)).setText("老师好");
        asking.findViewById(R.id.submit_button).performClick();
        // The first check runs with text present but no subject chosen.
        assertEquals("请选择学科！", ShadowToast.getTextOfLatestToast());

        pickSubject(asking);
        ((EditText) asking.findViewById(R.id.asking_description)).setText("");
        // After a subject is chosen, empty text gives the second message.
        asking.findViewById(R.id.submit_button).performClick();
        assertEquals("什么都不说，肿么约？", ShadowToast.getTextOfLatestToast());
        assertFalse(asking.isFinishing());
        // Neither attempt reaches the server.
        assertEquals(0, asksOf(student.get("user_id").getAsString()));
    }

    /** Signs the device in as the account (made with the user id when the stand-in has none). */
    private static void signInAs(String userId, String nickname) throws Exception {
        Store store = store();
        JsonObject view;
        // Lookup and creation happen under the store's lock so they form one step.
        synchronized (store) {
            JsonObject user = store.user("user_id", userId);
            if (user == null) {
                JsonObject fields = new JsonObject();
                fields.addProperty("user_id", userId);
                fields.addProperty("nickname", nickname);
                user = store.newUser(fields);
            }
            // Builds the same JSON a login would return, and UserInfo is rebuilt from it.
            view = store.view(user, store.login(user));
        }
        UserInfo.clear();
        UserInfo.build(view.toString());
    }

    private static RecyclerView.ViewHolder replyRow(Activity detail) throws Exception {
        RecyclerView replies = list(detail, R.id.recycler_view);
        // The detail must hold exactly two items; the reply is at position 1.
        await(() -> replies.getAdapter().getItemCount() == 2 && replies.findViewHolderForAdapterPosition(1) != null);
        return replies.findViewHolderForAdapterPosition(1);
    }

    @Test
    public void aTeachersReplyIsAdoptedByTheStudent() throws Exception {
        // A one-element array lets the callback hand the new ask's id back to the test.
        String[] askId = new String[1];
        // Sent by the student signed in by @Before, with "501" as the user the test later signs in
        // as teacher.
        NetApi.submitTeacherInvitation("501", "", 1, "", "", 0, "三角形全等怎么证？",
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        askId[0] = JsonUtil.json2Bean(protocol.info,
                                Invitation.class).asking_id;
                    }

                    @Override
                    public void onFailure(CommonProtocol protocol) {
                    }
                });
        await(() -> askId[0] != null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InvitationRecordActivity.class).putExtra("invitation_id", askId[0]);

        signInAs("501", "王静");
        Activity teacherView = Robolectric.buildActivity(InvitationRecordActivity.class, open).setup().get();
        // The detail loads asynchronously, so the test waits for the reply button to exist.
        await(() -> teacherView.findViewById(R.id.reply_button) != null);
        teacherView.findViewById(R.id.reply_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(teacherView).getNextStartedActivityForResult();
        Activity reply = Robolectric.buildActivity(ReplyActivity.class, request.intent).setup().get();
        ((EditText) reply.findViewById(R.id.asking_description)).setText("先找对应边和对应角。");
        reply.findViewById(R.id.submit_button).performClick();
        await(reply::isFinishing);
        // The reply screen finishes with RESULT_OK once the reply is posted.
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());

        // The student account already exists, so the empty nickname is not used.
        signInAs(student.get("user_id").getAsString(), "");
        Activity studentView = Robolectric.buildActivity(InvitationRecordActivity.class, open).setup().get();
        TextView adopt = (TextView) replyRow(studentView).itemView.findViewById(R.id.adopt_button);
        assertEquals("采纳", adopt.getText().toString());
        adopt.performClick();
        // The label changes only after the adopt request completes.
        await(() -> "已采纳".equals(adopt.getText().toString()));
        JsonObject ask = null;
        for (JsonObject a : store().<List<JsonObject>>state("asks", ArrayList::new)) {
            ask = askId[0].equals(a.get("id").getAsString()) ? a : ask;
        }
        // The store must mark the first reply of this ask with is_adopted 1.
        assertEquals(1, ask.getAsJsonArray("replies").get(0).getAsJsonObject().get("is_adopted").getAsInt());
    }
}
