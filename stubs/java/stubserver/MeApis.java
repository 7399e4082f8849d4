package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

/**
 * Stand-in for the app's API server: the Me area (suggested profile tags, avatar upload, feedback,
 * recommended apps, teacher applications, reward events). Seed keys "suggest_tags", "ad_apps",
 * "events" (an event past its end_time is over); run-time state: "advices" and
 * "teacher_applications" (lists of what was sent), "event_claims" (Catalogue sets: event id to
 * the users who claimed it). Avatars are kept under /files/avatar-<user_id>-<n>.jpg.
 */
final class MeApis {
    /** Event.status: 0 claimable, 1 claimed, 2 over */
    private static final int CLAIMABLE = 0;
    private static final int CLAIMED = 1;
    private static final int OVER = 2;

    private MeApis() {
    }

    static void register(StubServer server) {
        server.add("get_suggest_tag", MeApis::suggestTags);
        server.add("modify_user_avatar", MeApis::avatar);
        server.add("do_advise", call -> keep(call, "advices", "感谢您的反馈", "content"));
        server.add("get_ad_app_list", call -> Catalogue.page(call, Catalogue.all(call.store, "ad_apps", a -> true)));
        server.add("do_change_identity", call -> keep(call, "teacher_applications", "申请已提交，我们会尽快与您联系",
                "truename", "teach", "contact"));
        server.add("get_activity_list", MeApis::events);
        server.add("do_activity", MeApis::claim);
    }

    /** The seed's tags the user has not taken yet. */
    private static Object suggestTags(Call call) {
        JsonElement mine = call.user == null ? null : call.user.get("tags");
        JsonArray out = new JsonArray();
        for (JsonElement tag : call.store.list("suggest_tags")) {
            if (mine == null || !mine.isJsonArray() || !mine.getAsJsonArray().contains(tag)) {
                out.add(tag);
            }
        }
        return out;
    }

    /** The multipart part "avatar" becomes the user's avatar; answers its URL. */
    private static Object avatar(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        byte[] picture = call.file("avatar");
        if (picture == null || picture.length == 0) {
            throw new Api.Refusal("请选择头像图片");
        }
        String name = "avatar-" + Catalogue.text(user, "user_id") + "-" + call.store.files.size() + ".jpg";
        call.store.files.put(name, picture);
        user.addProperty("avatar", call.store.url("/files/" + name));
        call.message = "头像已更新";
        JsonObject out = new JsonObject();
        out.add("avatar", user.get("avatar"));
        return out;
    }

    /** Keeps the signed-in user's form (at least one field filled) in the named list. */
    private static Object keep(Call call, String list, String thanks, String... fields) throws Api.Refusal {
        JsonObject form = new JsonObject();
        form.addProperty("user_id", Catalogue.text(call.needUser(), "user_id"));
        boolean filled = false;
        for (String field : fields) {
            form.addProperty(field, call.str(field).trim());
            filled |= !call.str(field).trim().isEmpty();
        }
        if (!filled) {
            throw new Api.Refusal("内容不能为空");
        }
        form.addProperty("time", Catalogue.now());
        Catalogue.list(call.store, list).add(0, form);
        call.message = thanks;
        return null;
    }

    private static int status(Call call, JsonObject event) {
        if (Catalogue.text(event, "end_time").compareTo(Catalogue.now()) < 0) {
            return OVER;
        }
        Set<String> claims = Catalogue.set(call.store, "event_claims", Catalogue.text(event, "activity_id"));
        return claims.contains(Catalogue.uid(call)) ? CLAIMED : CLAIMABLE;
    }

    private static Object events(Call call) {
        JsonArray out = new JsonArray();
        List<JsonObject> page = Catalogue.page(call, Catalogue.all(call.store, "events", e -> true));
        for (JsonObject e : page) {
            JsonObject event = e.deepCopy();
            event.addProperty("status", status(call, e));
            out.add(event);
        }
        return out;
    }

    private static Object claim(Call call) throws Api.Refusal {
        call.needUser();
        JsonObject event = Catalogue.need(call.store, "events", "activity_id", call.str("activity_id"), "活动");
        int status = status(call, event);
        if (status != CLAIMABLE) {
            throw new Api.Refusal(status == CLAIMED ? "您已领取过了" : "活动已结束");
        }
        Catalogue.set(call.store, "event_claims", Catalogue.text(event, "activity_id")).add(Catalogue.uid(call));
        call.message = "领取成功";
        return null;
    }
}
