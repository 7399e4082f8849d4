/*
 * Drives a message round trip against the in-process stub server. A newly signed-in student sends
 * an ask to teacher 501. The test then switches the signed-in user to that teacher to post a
 * reply, and switches back to check the unread flags, the message list screen, the intent a tap
 * starts and the reply's record in the stub store. UserInfo is process-wide, so each identity
 * switch clears it and rebuilds it from a user view before the next request. Requests answer
 * asynchronously, and Answer lets the test block until each one succeeds.
 */
package com.quavedor.microlesson.activity;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.notification.MessageManager;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class MessageManagerActivityTest {

    /** Records the answer of one request. */
    private static class Answer implements HttpClient.HttpCallback {
        /**
         * Volatile so that a value stored by the callback is seen by the polling in await; null
         * means no answer has arrived yet.
         */
        volatile CommonProtocol result;

        @Override
        public void onSuccess(CommonProtocol protocol) {
            result = protocol;
        }

        @Override
        public void onFailure(CommonProtocol protocol) {
            // None of these flows expects a failure, so a failure answer raises with the server's
            // message.
            throw new AssertionError(protocol.message);
        }

        /**
         * Polls until onSuccess has stored a protocol, then returns its info text, which the
         * callers parse as JSON.
         */
        String await() throws Exception {
            com.quavedor.microlesson.testing.Await.await(() -> result != null);
            return result.info;
        }
    }

    /** Signs the device in as teacher 501 (an account made on first use). */
    private static void signInAsTeacher() throws Exception {
        Store store = StubServer.shared().store;
        JsonObject view;
        // Holding the store's monitor makes lookup, optional creation and login one step for any
        // other code that also locks the store, so teacher 501 is created at most once.
        synchronized (store) {
            JsonObject teacher = store.user("user_id", "501");
            if (teacher == null) {
                JsonObject fields = new JsonObject();
                fields.addProperty("user_id", "501");
                fields.addProperty("nickname", "王静");
                teacher = store.newUser(fields);
            }
            view = store.view(teacher, store.login(teacher));
        }
        // Clearing first drops the student's session, so the following reply request goes out as
        // the teacher.
        UserInfo.clear();
        UserInfo.build(view.toString());
    }

    @Test
    public void aTeachersReplyToMyAskIsCountedListedAndOpensTheAskWhenTapped() throws Exception {
        // The mobile is 134 plus the last eight decimal digits of nanoTime, zero-padded to eight;
        // for example, nanoTime 123456789012 gives 13456789012, which keeps numbers apart between
        // runs.
        String mobile = "134" + String.format("%08d", System.nanoTime() % 100000000L);
        JsonObject student = AppDriver.signIn(mobile);
        Answer asked = new Answer();
        NetApi.submitTeacherInvitation("501", "", 0, "", "", 0, "一元一次方程怎么移项？", asked);
        // The submit's info carries the new ask's id, which the reply targets and the tapped row
        // must pass on as jump_to.
        String askId = new JSONObject(asked.await()).getString("id");

        signInAsTeacher();
        Answer replied = new Answer();
        NetApi.replyInvitation(askId, "", "", 0, "移项要变号。", replied);
        replied.await();

        // The student's own view from signIn is restored, so getNewMessages counts the messages
        // addressed to the student.
        UserInfo.clear();
        UserInfo.build(student.toString());
        Answer count = new Answer();
        NetApi.getNewMessages(count);
        MessageManager.parseMessageInfo(count.await());
        assertTrue(MessageManager.isNewMessageComing());
        assertTrue(MessageManager.isHasTeacherReply());

        Activity messages = Robolectric.buildActivity(MessageManagerActivity.class).setup().get();
        RecyclerView list = ((CustomPullToRefreshRecyclerView) messages.findViewById(R.id.content_list)).getRefreshableView();
        // The test waits for the single row and for its bound view holder, because the click below
        // needs a laid-out item view.
        await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).get(0).startsWith("王静老师回复了你的约讲"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(InvitationRecordActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(askId, opened.getStringExtra("jump_to"));
        // The newest entry in the store's messages list is taken to be the reply just posted;
        // after the tap, the test waits for its status to become 1.
        List<JsonObject> all = StubServer.shared().store.state("messages", java.util.ArrayList::new);
        JsonObject message = all.get(all.size() - 1);
        await(() -> message.get("status").getAsInt() == 1);
        assertEquals(student.get("user_id").getAsString(), message.get("to_user_id").getAsString());
    }
}
