package com.gensee.player;

import com.gensee.entity.UserInfo;

/**
 * Stand-in for the Gensee live SDK (not served): what a live room reports to the player's user.
 * Join results: 6 joined; leave results: 1 left by the user, 2 removed from the room.
 */
public interface OnPlayListener {
    void onAudioLevel(int level);

    void onCaching(boolean isCaching);

    void onDocSwitch(int docId, String docPath);

    void onErr(int errCode);

    void onJoin(int result);

    void onLeave(int result);

    void onPageSize(int docId, int pageW, int pageH);

    void onPublicMsg(long senderId, String msg);

    void onPublish(boolean publish);

    void onReconnecting();

    void onRosterTotal(int rosters);

    void onSubject(String subject);

    void onUserJoin(UserInfo user);

    void onUserLeave(UserInfo user);

    void onUserUpdate(UserInfo user);

    void onVideoBegin();

    void onVideoEnd();
}
