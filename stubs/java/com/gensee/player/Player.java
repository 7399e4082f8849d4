package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.pdu.GSDocView;
import com.gensee.view.GSImplChatView;
import com.gensee.view.GSVideoView;

/**
 * Stand-in for the Gensee live SDK player (not served): a local live room without network or
 * media. join answers on the main thread: -107 through onErr when domain or number is missing,
 * else joined (6), the joining user, the roster count, the class in session and the video begun.
 * chatWithPublic hands a joined user's message back as the room's (the user is its only member):
 * to the chat view and onPublicMsg. leave reports the user leaving and result 1; release drops
 * the listener.
 */
public class Player {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPlayListener listener;
    private UserInfo self;
    private GSVideoView videoView;
    private GSDocView docView;
    private GSImplChatView chatView;

    public void setGSVideoView(GSVideoView view) {
        videoView = view;
    }

    public void setGSDocView(GSDocView view) {
        docView = view;
    }

    public void setGSChatView(GSImplChatView view) {
        chatView = view;
        view.setPlayer(this);
    }

    public void chatWithPublic(final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                OnPlayListener l = listener;
                if (l != null && self != null) {
                    if (chatView != null) {
                        chatView.onPublicMsg(self.getName(), msg);
                    }
                    l.onPublicMsg(self.getId(), msg);
                }
            }
        });
    }

    public void join(Context context, final InitParam param, OnPlayListener onPlayListener) {
        listener = onPlayListener;
        main.post(new Runnable() {
            @Override
            public void run() {
                OnPlayListener l = listener;
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(param.getDomain()) || TextUtils.isEmpty(param.getNumber())) {
                    l.onErr(-107);
                    return;
                }
                self = new UserInfo(System.identityHashCode(Player.this), param.getNickName());
                l.onJoin(6);
                l.onUserJoin(self);
                l.onRosterTotal(1);
                l.onPublish(true);
                l.onVideoBegin();
            }
        });
    }

    public void leave() {
        main.post(new Runnable() {
            @Override
            public void run() {
                OnPlayListener l = listener;
                if (l != null && self != null) {
                    l.onUserLeave(self);
                    self = null;
                    l.onLeave(1);
                }
            }
        });
    }

    public void release(Context context) {
        listener = null;
        videoView = null;
        docView = null;
        chatView = null;
    }
}
