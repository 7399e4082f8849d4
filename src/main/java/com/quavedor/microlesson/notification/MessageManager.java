package com.quavedor.microlesson.notification;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavedor.microlesson.jpush.JumpToAction;
import com.quavedor.microlesson.util.MLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息管理类
 */
public class MessageManager {
    private static final int TYPE_TEACHER_REPLY = 12;
    /**
     * Unread counts keyed by message type, with each count held as a string. parseMessageInfo
     * replaces the whole map, or sets it to null when parsing fails.
     */
    private static Map<Integer, String> sMessageMap = new HashMap<>();
    private static final JumpToAction[] INVITATION_ACTIONS = {
            JumpToAction.ASKING_SUBMIT, JumpToAction.ASKING_REPLY, JumpToAction.ASKING_ADOPTED
    };

    public static boolean isHasTeacherReply() {
        // True only when the map is non-empty and the entry for type 12 parses to a count above
        // zero.
        return sMessageMap.size() > 0 && Integer.parseInt(sMessageMap.get(TYPE_TEACHER_REPLY)) > 0;
    }

    public static boolean isInvitationComing() {
        if (sMessageMap != null) {
            for (JumpToAction action : INVITATION_ACTIONS) {
                try {
                    // The key is the enum ordinal, so reordering JumpToAction changes which
                    // message types count as invitations. A count that is not a number is logged
                    // and skipped.
                    int actionUnread = Integer.parseInt(sMessageMap.get(action.ordinal()));
                    if (actionUnread > 0) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean isNewMessageComing() {
        if (sMessageMap != null) {
            for (Map.Entry<Integer, String> entry : sMessageMap.entrySet()) {
                try {
                    int unread = Integer.parseInt(entry.getValue());
                    if (unread > 0) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }

    public static void parseMessageInfo(String info) {
        // "0" leaves the previous map in place.
        if ("0".equals(info)) {
            return;
        }
        try {
            Type type = new TypeToken<Map<Integer, String>>() {
            }.getType();
            sMessageMap = new Gson().fromJson(info, type);
        } catch (Exception e) {
            // A null map makes isInvitationComing and isNewMessageComing return false.
            sMessageMap = null;
            e.printStackTrace();
            MLog.w(e.toString());
        }
    }
}
