package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's API server: the user's messages (http.bean.MessageItem) and push
 * registrations. Messages are made by the stand-in's own events through send (a reply to the
 * user's ask, ...); their jump_type is the server's message type, which the app's
 * jpush.JumpToAction follows by ordinal.
 */
final class MessageApis {
    /** Message types run 0..TYPES-1; get_messages_count answers a count for every one of them. */
    private static final int TYPES = 31;
    /** A teacher replied to the user's ask (the app's MessageManager reads this type). */
    public static final int ASKING_REPLY = 12;

    private MessageApis() {
    }

    static void register(StubServer server) {
        server.add("get_messages_count", MessageApis::count);
        server.add("get_new_message_list", MessageApis::list);
        server.add("confirm_notification", MessageApis::confirm);
        server.add("register_jpush_user_info", MessageApis::registerPush);
    }

    private static List<JsonObject> messages(Store store) {
        return store.state("messages", () -> store.copies("messages"));
    }

    /** Leaves a new unread message for the user; jumpTo is the id (or URL) its type opens. */
    public static JsonObject send(Store store, String toUid, String fromUid, int type, String title, String alert,
                                  String jumpTo) {
        JsonObject extras = new JsonObject();
        extras.addProperty("jump_type", type);
        extras.addProperty("jump_to", jumpTo);
        extras.addProperty("refresh_flag", 0);
        JsonObject content = new JsonObject();
        content.addProperty("title", title);
        content.addProperty("alert", alert);
        content.add("extras", extras);
        JsonObject m = new JsonObject();
        List<JsonObject> messages = messages(store);
        m.addProperty("id", String.valueOf(messages.size() + 1));
        m.addProperty("status", 0);
        m.add("content", content);
        m.addProperty("from_user_id", fromUid);
        m.addProperty("to_user_id", toUid);
        m.addProperty("create_time", OneOnOneApis.now());
        messages.add(m);
        return m;
    }

    private static List<JsonObject> mine(Call call) throws Api.Refusal {
        String me = OneOnOneApis.uid(call.needUser());
        List<JsonObject> mine = new ArrayList<>();
        List<JsonObject> all = messages(call.store);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (OneOnOneApis.text(all.get(i), "to_user_id").equals(me)) {
                mine.add(all.get(i));
            }
        }
        return mine;
    }

    /** Unread messages per type, the counts as text: {"0":"0",...,"12":"1",...}. */
    private static Object count(Call call) throws Api.Refusal {
        int[] counts = new int[TYPES];
        for (JsonObject m : mine(call)) {
            int type = m.getAsJsonObject("content").getAsJsonObject("extras").get("jump_type").getAsInt();
            if (m.get("status").getAsInt() == 0 && type >= 0 && type < TYPES) {
                counts[type]++;
            }
        }
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i < TYPES; i++) {
            out.put(String.valueOf(i), String.valueOf(counts[i]));
        }
        return out;
    }

    private static Object list(Call call) throws Api.Refusal {
        return OneOnOneApis.page(mine(call), call);
    }

    private static Object confirm(Call call) throws Api.Refusal {
        for (JsonObject m : mine(call)) {
            if (OneOnOneApis.text(m, "id").equals(call.str("message_id"))) {
                m.addProperty("status", 1);
                return null;
            }
        }
        throw new Api.Refusal("消息不存在");
    }

    /** Keeps the device's push registration id, alias and tags for the user. */
    private static Object registerPush(Call call) throws Api.Refusal {
        JsonObject r = new JsonObject();
        r.addProperty("reg_id", call.str("reg_id"));
        r.addProperty("alias", call.str("alias"));
        r.add("tags", call.params.has("tags") && call.params.get("tags").isJsonArray()
                ? call.params.get("tags") : new JsonArray());
        Map<String, JsonObject> registrations = call.store.state("push_registrations", HashMap::new);
        registrations.put(OneOnOneApis.uid(call.needUser()), r);
        return null;
    }
}
