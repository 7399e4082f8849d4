/*
 * Opens through chat(), which first asks the server to link the teacher as a friend and only then
 * starts the screen with the chat user name the server returns. The screen lists that
 * conversation's stored messages as plain text rows, rebuilt from the chat SDK after each
 * successful send. The title first shows the raw user name and is replaced by the nickname from a
 * separate server lookup. The send callback switches to the UI thread before it touches the views.
 */
package com.quavedor.microlesson.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Easymob;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;

/**
 * Text chat with one teacher, whose chat user name comes in the "easymob_teacher_id" extra. The
 * title shows the teacher's nickname once the server has given it.
 */
public class ChatActivity extends EasymobActivity implements View.OnClickListener {
    /**
     * This extra carries the chat user name from the server's answer, not the teacher id passed to
     * chat().
     */
    private static final String PARAMS_TEACHER = "easymob_teacher_id";

    private String toChatUsername;
    private TextView title;
    private EditText input;
    private ArrayAdapter<String> adapter;

    /**
     * Makes the teacher the user's chat friend on the server, then opens the chat with the chat
     * user name the server answers.
     */
    public static void chat(final Activity activity, String teacherId) {
        // A progress dialog covers the friend request; both callbacks dismiss it, and on failure
        // no screen opens.
        ProgressUtil.show(activity, null);
        NetApi.bindEasymobFriend(teacherId, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                ProgressUtil.dismiss();
                Teacher teacher = JsonUtil.json2Bean(protocol.info, Teacher.class);
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra(PARAMS_TEACHER, teacher.easymob_username);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                ProgressUtil.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toChatUsername = getIntent().getStringExtra(PARAMS_TEACHER);
        title = (TextView) findViewById(R.id.chat_title);
        // A placeholder until the nickname lookup below answers; if the lookup fails or returns no
        // entities, the user name stays.
        title.setText(toChatUsername);
        input = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.chat_messages)).setAdapter(adapter);
        // Shows any history already held in the local conversation before anything is sent.
        showMessages();
        NetApi.getEasymobUser(toChatUsername, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                Easymob user = JsonUtil.json2Bean(protocol.info, Easymob.class);
                if (user != null && user.entities != null && user.entities.length > 0) {
                    // Only the first entity's nickname is used.
                    title.setText(user.entities[0].nickname);
                }
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
            }
        });
    }

    private void showMessages() {
        // The list is cleared first and then refilled from the SDK, so each refresh shows every
        // stored message once instead of adding duplicates.
        adapter.clear();
        for (EMMessage message : EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages()) {
            adapter.add(message.getText());
        }
    }

    @Override
    public void onClick(View v) {
        // Sends whatever is in the box, empty text included; the box is cleared only after the SDK
        // reports success.
        EMChatManager.getInstance().sendMessage(toChatUsername, input.getText().toString(), new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        input.setText("");
                        showMessages();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                // Shows the SDK's error text; the input keeps its text, so the user can send it
                // again.
                ToastUtil.show(message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
