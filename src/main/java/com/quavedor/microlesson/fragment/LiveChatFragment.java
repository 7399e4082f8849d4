package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.player.Player;
import com.quavedor.microlesson.R;

/**
 * Live classroom tab holding the room's chat view; the live SDK's stand-in carries no chat.
 */
public class LiveChatFragment extends FragmentDelegate {

    public LiveChatFragment(Player player) {
    }

    @Override
    public String getTitle() {
        return "聊天";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_chat, container, false);
    }

    @Override
    public void setTeacherId(String teacherId) {
    }
}
