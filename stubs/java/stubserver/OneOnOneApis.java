package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's API server: one-on-one tutoring bookings (http.bean.OneOnOne) and the chat
 * accounts (http.bean.Easymob). A booking starts in status 1; the teacher side that moves it on is
 * not part of the stand-in. Chat accounts are made on first verify_easymob_account (students) or
 * bind_easymob_friend (teachers, named as Catalogue names them).
 */
final class OneOnOneApis {
    private static final String[] STATUS = {"待确认", "沟通中", "已拒绝", "已成交", "已取消"};
    /** The form's required fields with the refusal for each, in the order the form checks them. */
    private static final String[][] REQUIRED = {{"nickname", "请输入您的称谓"}, {"mobile", "请输入您的联系方式"},
            {"subjects", "请输入您的补习科目"}, {"school_stage", "请输入您的年级"}, {"study_price", "请输入您的预算费用"},
            {"location", "请输入您的上课地点"}};

    private OneOnOneApis() {
    }

    static void register(StubServer server) {
        server.add("do_one_on_one", OneOnOneApis::book);
        server.add("get_one_on_one_list", OneOnOneApis::list);
        server.add("get_one_on_one_detail", OneOnOneApis::detail);
        server.add("verify_easymob_account", OneOnOneApis::verifyAccount);
        server.add("get_hx_user", OneOnOneApis::hxUser);
        server.add("bind_easymob_friend", OneOnOneApis::bindFriend);
    }

    private static List<JsonObject> bookings(Call call) {
        return call.store.state("one_on_one", ArrayList::new);
    }

    /** chat user name to {username, password, nickname, avatar, user_id} */
    private static Map<String, JsonObject> chatAccounts(Call call) {
        return call.store.state("easymob_accounts", HashMap::new);
    }

    static String uid(JsonObject user) {
        return user.get("user_id").getAsString();
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The seed teacher whose user_id is id, or null. */
    static JsonObject teacher(Store store, String id) {
        return Catalogue.find(store, "teachers", "user_id", id);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Object book(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        JsonObject teacher = teacher(call.store, call.str("teacher_id"));
        if (teacher == null) {
            throw new Api.Refusal("老师不存在");
        }
        for (String[] field : REQUIRED) {
            if (call.str(field[0]).trim().isEmpty()) {
                throw new Api.Refusal(field[1]);
            }
        }
        JsonElement times = call.params.get("study_time");
        if (times == null || !times.isJsonArray() || times.getAsJsonArray().size() == 0) {
            throw new Api.Refusal("请勾选上课时间");
        }
        int sex = call.num("sex", 0);
        if (sex != 1 && sex != 2) {
            throw new Api.Refusal("请选择您的性别");
        }
        StringBuilder time = new StringBuilder();
        for (JsonElement t : times.getAsJsonArray()) {
            time.append(time.length() == 0 ? "" : "、").append(t.getAsString());
        }
        List<JsonObject> bookings = bookings(call);
        JsonObject b = new JsonObject();
        b.addProperty("id", String.valueOf(bookings.size() + 1));
        b.addProperty("order_sn", "OO" + System.currentTimeMillis() + bookings.size());
        b.addProperty("user_id", uid(user));
        b.addProperty("teacher_id", text(teacher, "user_id"));
        b.addProperty("nickname", text(teacher, "nickname"));
        b.addProperty("teacher_nickname", text(teacher, "nickname"));
        b.addProperty("avatar", text(teacher, "avatar"));
        b.addProperty("student_nickname", call.str("nickname").trim());
        b.addProperty("sex", sex);
        for (String field : new String[]{"mobile", "subjects", "school_stage", "location", "study_price", "instruction"}) {
            b.addProperty(field, call.str(field).trim());
        }
        b.addProperty("study_time", time.toString());
        b.addProperty("status", 1);
        b.addProperty("status_value", STATUS[0]);
        b.addProperty("create_time", now());
        bookings.add(b);
        call.message = "预约成功，老师会尽快与您联系";
        return b;
    }

    private static Object list(Call call) throws Api.Refusal {
        String me = uid(call.needUser());
        List<JsonObject> mine = new ArrayList<>();
        List<JsonObject> all = bookings(call);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (text(all.get(i), "user_id").equals(me)) {
                mine.add(all.get(i));
            }
        }
        return page(mine, call);
    }

    /** The items from param start, at most param offset of them (20 when not given). */
    static <T> List<T> page(List<T> items, Call call) {
        int start = Math.min(Math.max(call.num("start", 0), 0), items.size());
        int count = Math.max(call.num("offset", 20), 0);
        return new ArrayList<>(items.subList(start, Math.min(items.size(), start + count)));
    }

    private static Object detail(Call call) throws Api.Refusal {
        String me = uid(call.needUser());
        for (JsonObject b : bookings(call)) {
            if (text(b, "id").equals(call.str("id")) && text(b, "user_id").equals(me)) {
                return b;
            }
        }
        throw new Api.Refusal("预约不存在");
    }

    private static JsonObject account(Call call, String username, String nickname, String avatar, String userId) {
        JsonObject a = chatAccounts(call).get(username);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("easymob_username", username);
            a.addProperty("easymob_password", UUID.randomUUID().toString().substring(0, 8));
            a.addProperty("user_id", userId);
            chatAccounts(call).put(username, a);
        }
        a.addProperty("nickname", nickname);
        a.addProperty("avatar", avatar);
        return a;
    }

    /** The caller's chat account, made on first call. */
    private static Object verifyAccount(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        return account(call, "s" + uid(user), text(user, "nickname"), text(user, "avatar"), uid(user));
    }

    /** Public profile of a chat user: {entities:[{username, nickname, avatar}]}. */
    private static Object hxUser(Call call) throws Api.Refusal {
        JsonObject a = chatAccounts(call).get(call.str("username"));
        if (a == null) {
            throw new Api.Refusal("用户不存在");
        }
        JsonObject entity = new JsonObject();
        entity.addProperty("username", text(a, "easymob_username"));
        entity.addProperty("nickname", text(a, "nickname"));
        entity.addProperty("avatar", text(a, "avatar"));
        JsonArray entities = new JsonArray();
        entities.add(entity);
        JsonObject out = new JsonObject();
        out.add("entities", entities);
        return out;
    }

    /** Makes the teacher the caller's chat friend; answers the teacher with its easymob_username. */
    private static Object bindFriend(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        JsonObject teacher = Catalogue.teacher(call, call.str("teacher_id"));
        if (teacher == null) {
            throw new Api.Refusal("老师不存在");
        }
        String name = text(teacher, "easymob_username");
        account(call, name, text(teacher, "nickname"), text(teacher, "avatar"), text(teacher, "user_id"));
        call.store.state("easymob_friends", HashMap<String, Set<String>>::new)
                .computeIfAbsent(uid(user), k -> new LinkedHashSet<>()).add(name);
        return teacher;
    }
}
