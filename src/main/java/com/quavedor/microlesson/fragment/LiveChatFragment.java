/*
 * Live classroom chat tab: inflates fragment_live_chat and hands its chat view to the Player given
 * at construction.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.player.Player;
import com.gensee.view.GSImplChatView;
import com.quavedor.microlesson.R;

/**
 * Live classroom tab showing the room's chat of the Player passed to the constructor.
 */
public class LiveChatFragment extends FragmentDelegate {
    private Player player;

    /**
     * Used when the system recreates the fragment; player then stays null, so onCreateView binds
     * no chat view.
     */
    public LiveChatFragment() {
    }

    public LiveChatFragment(Player player) {
        this.player = player;
    }

    @Override
    public String getTitle() {
        return "聊天";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_chat, container, false);
        if (player != null) {
            // Binding happens on each view creation, so a recreated view is attached to the Player
            // again.
            player.setGSChatView((GSImplChatView) view.findViewById(R.id.chat_view));
        }
        return view;
    }

    @Override
    public void setTeacherId(String teacherId) {
    }
}
