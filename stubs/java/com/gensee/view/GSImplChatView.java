package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gensee.player.Player;

/**
 * Stand-in for the Gensee live SDK (not served): the live room's chat: the list of the room's
 * public messages ("name: text"), a field and a send button that sends through the Player the
 * view is set on (Player.setGSChatView).
 */
public class GSImplChatView extends LinearLayout {
    private final ArrayAdapter<String> messages;
    private Player player;

    public GSImplChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        messages = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(messages);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        final EditText input = new EditText(context);
        input.setHint("说点什么");
        addView(input);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && input.length() > 0) {
                    player.chatWithPublic(input.getText().toString());
                    input.setText("");
                }
            }
        });
        addView(send);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void onPublicMsg(String sender, String msg) {
        messages.add(sender + ": " + msg);
    }
}
