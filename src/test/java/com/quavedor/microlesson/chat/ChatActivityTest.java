/*
 * Sends one text from a student to teacher 501 on the chat screen and checks that it appears.
 * ChatActivity.chat starts the screen only after an asynchronous step, so the test waits for the
 * caller's started intent and checks its teacher id extra. The screen is then built from that
 * intent. The test waits until the title shows the teacher's name and the chat SDK reports the
 * student as its current user, and only then types and sends.
 */
package com.quavedor.microlesson.chat;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.chat.activity.ChatActivity;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(StubServerRunner.class)
public class ChatActivityTest {

    @Test
    public void aTextSentToTheTeacherShowsInTheConversation() throws Exception {
        // The mobile is built the same way as elsewhere, here with a 136 prefix.
        String mobile = "136" + String.format("%08d", System.nanoTime() % 100000000L);
        String me = AppDriver.signIn(mobile).get("user_id").getAsString();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.chat(caller, "501");
        // peek waits without consuming the intent; get then takes it.
        await(() -> shadowOf(caller).peekNextStartedActivity() != null);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // The teacher's chat id is the app id prefixed with teacher, so 501 becomes teacher501.
        assertEquals("teacher501", intent.getStringExtra("easymob_teacher_id"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        TextView title = (TextView) chat.findViewById(R.id.chat_title);
        // The student's chat id is s plus the app user id; for example, uid 42 must appear as s42.
        await(() -> "王静".equals(title.getText().toString()) && ("s" + me).equals(EMChatManager.getInstance().getCurrentUser()));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("老师好，方程移项总出错");
        chat.findViewById(R.id.chat_send).performClick();

        ListView messages = (ListView) chat.findViewById(R.id.chat_messages);
        // Exactly one item and an empty input box show that sending adds the text to the list and
        // clears the box.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("老师好，方程移项总出错", messages.getAdapter().getItem(0));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
    }
}
