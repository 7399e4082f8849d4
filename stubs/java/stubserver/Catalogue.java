package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stand-in for the app's API server: the catalogue (seed keys subject_categories, subjects,
 * knowledge_points, teachers, courses, specials, tweets, ...) as the app's beans read it, with the
 * per-user parts (likes, favourites, follows, subscriptions, purchases) added from the run-time
 * state. Other areas may use these views for the same objects.
 *
 * Purchases are read from the state "purchases": user_id to a set of "course:<id>",
 * "special:<id>", "live:<id>"; a special bought also opens its courses.
 */
public final class Catalogue {
    private Catalogue() {
    }

    public static String text(JsonObject object, String name) {
        JsonElement e = object == null ? null : object.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double number(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    public static String uid(Call call) {
        return call.user == null ? "" : text(call.user, "user_id");
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The seed entry of list key whose field equals id, or null. */
    public static JsonObject find(Store store, String key, String field, String id) {
        for (JsonElement e : store.list(key)) {
            if (text(e.getAsJsonObject(), field).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The seed entries of list key that pass the test. */
    static List<JsonObject> all(Store store, String key, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list(key)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonObject need(Store store, String key, String field, String id, String what) throws Api.Refusal {
        JsonObject o = find(store, key, field, id);
        if (o == null) {
            throw new Api.Refusal(what + "不存在");
        }
        return o;
    }

    /** A named set of ids kept under key (e.g. the users who liked one course). */
    public static Set<String> set(Store store, String name, String key) {
        Map<String, Set<String>> sets = store.state(name, HashMap::new);
        return sets.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    /** A named run-time list (comments and the like), newest first. */
    public static List<JsonObject> list(Store store, String name) {
        return store.state(name, ArrayList::new);
    }

    public static boolean paid(Store store, String uid, String kind, String id) {
        Set<String> bought = set(store, "purchases", uid);
        if (bought.contains(kind + ":" + id)) {
            return true;
        }
        if (kind.equals("course")) {
            for (JsonElement s : store.list("specials")) {
                if (bought.contains("special:" + text(s.getAsJsonObject(), "id")) && courseIds(s.getAsJsonObject()).contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The page [start, start + offset) of the list. */
    static <T> List<T> page(Call call, List<T> list) {
        int start = Math.max(0, call.num("start", 0));
        int end = Math.min(list.size(), start + Math.max(0, call.num("offset", 20)));
        return start >= end ? new ArrayList<>() : new ArrayList<>(list.subList(start, end));
    }

    /** order_by as the app's sort pop-ups send it: 2 learnt, 3 newest, 4 dearest, 5 cheapest; else as listed. */
    static Comparator<JsonObject> order(int orderBy, String popular, String time, String price) {
        switch (orderBy) {
            case 2:
                return Comparator.comparingDouble((JsonObject o) -> number(o, popular)).reversed();
            case 3:
                return Comparator.comparing((JsonObject o) -> text(o, time)).reversed();
            case 4:
                return Comparator.comparingDouble((JsonObject o) -> number(o, price)).reversed();
            case 5:
                return Comparator.comparingDouble(o -> number(o, price));
            default:
                return (a, b) -> 0;
        }
    }

    static String picture(Store store, String name) {
        return store.url("/files/" + name + ".png");
    }

    /** A small HTML page kept under <base>/files/<name>.html; returns its URL. */
    static String page(Store store, String name, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>";
        store.files.put(name + ".html", html.getBytes(StandardCharsets.UTF_8));
        return store.url("/files/" + name + ".html");
    }

    public static JsonObject teacher(Call call, JsonObject t) {
        JsonObject v = t.deepCopy();
        String id = text(t, "user_id");
        v.addProperty("easymob_username", "teacher" + id);
        List<JsonObject> courses = all(call.store, "courses", c -> text(c, "teacher_id").equals(id));
        int free = 0;
        int study = 0;
        for (JsonObject c : courses) {
            free += number(c, "price") <= 0 ? 1 : 0;
            study += (int) number(c, "study_num");
        }
        v.addProperty("course_num", courses.size());
        v.addProperty("free_course", free);
        v.addProperty("study_total", study);
        int followed = set(call.store, "follows", uid(call)).contains(id) ? 1 : 0;
        v.addProperty("followed", followed);
        v.addProperty("attention", followed);
        v.addProperty("fans_num", (int) number(t, "fans_num") + set(call.store, "fans", id).size());
        return v;
    }

    public static JsonObject teacher(Call call, String id) {
        JsonObject t = find(call.store, "teachers", "user_id", id);
        return t == null ? null : teacher(call, t);
    }

    public static JsonObject course(Call call, JsonObject c) {
        Store store = call.store;
        String id = text(c, "course_id");
        String uid = uid(call);
        JsonObject v = c.deepCopy();
        v.addProperty("id", id);
        v.addProperty("cover", picture(store, "course-" + id));
        JsonObject point = find(store, "knowledge_points", "id", text(c, "knowledge_id"));
        v.addProperty("subject_id", text(point, "subject_id"));
        v.add("teacher", teacher(call, text(c, "teacher_id")));
        Set<String> likes = set(store, "course_likes", id);
        Set<String> favourites = set(store, "course_favourites", id);
        v.addProperty("praise_num", (int) number(c, "praise_num") + likes.size());
        v.addProperty("collect_num", (int) number(c, "collect_num") + favourites.size());
        v.addProperty("comment_num", comments(store, id).size());
        v.addProperty("is_praise", likes.contains(uid) ? 1 : 0);
        v.addProperty("is_collect", favourites.contains(uid) ? 1 : 0);
        v.addProperty("is_pay", paid(store, uid, "course", id) ? 1 : 0);
        // as a special's catalogue lists it
        v.addProperty("object_type", "1");
        v.addProperty("s_name", text(c, "name"));
        v.addProperty("s_duration", text(c, "duration"));
        v.addProperty("s_price", number(c, "price"));
        v.addProperty("is_watched", set(store, "watched", uid).contains(id) ? 1 : 0);
        return v;
    }

    public static JsonObject course(Call call, String id) {
        JsonObject c = find(call.store, "courses", "course_id", id);
        return c == null ? null : course(call, c);
    }

    static JsonArray courses(Call call, List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            out.add(course(call, c));
        }
        return out;
    }

    /** The comments of a course made at run time, newest first. */
    static List<JsonObject> comments(Store store, String courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list(store, "course_comments")) {
            if (text(c, "course_id").equals(courseId)) {
                out.add(c);
            }
        }
        return out;
    }

    /** A comment by the caller, as Comment reads it. */
    static JsonObject comment(Call call, String content) throws Api.Refusal {
        JsonObject user = call.needUser();
        if (content.trim().isEmpty()) {
            throw new Api.Refusal("评论内容不能为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", String.valueOf(System.nanoTime()));
        c.addProperty("user_id", text(user, "user_id"));
        c.addProperty("nickname", text(user, "nickname"));
        c.addProperty("avatar", text(user, "avatar"));
        c.addProperty("content", content);
        c.addProperty("create_time", now());
        return c;
    }

    /** The caller's comment on the object whose field is id, put at the top of the named list. */
    static JsonObject postComment(Call call, String list, String field, String id) throws Api.Refusal {
        JsonObject c = comment(call, call.str("content"));
        c.addProperty(field, id);
        list(call.store, list).add(0, c);
        call.message = "评论成功";
        return c;
    }

    static List<String> courseIds(JsonObject special) {
        List<String> ids = new ArrayList<>();
        for (JsonElement catalog : special.getAsJsonArray("catalogs")) {
            for (JsonElement id : catalog.getAsJsonObject().getAsJsonArray("courses")) {
                if (!ids.contains(id.getAsString())) {
                    ids.add(id.getAsString());
                }
            }
        }
        return ids;
    }

    public static JsonObject special(Call call, JsonObject s, boolean withCatalog) {
        Store store = call.store;
        String id = text(s, "id");
        String uid = uid(call);
        JsonObject v = s.deepCopy();
        v.addProperty("title", text(s, "slogan"));
        v.addProperty("poster", picture(store, "special-" + id));
        v.addProperty("cover", picture(store, "special-cover-" + id));
        JsonArray teachers = new JsonArray();
        for (JsonElement t : s.getAsJsonArray("teachers")) {
            teachers.add(teacher(call, t.getAsString()));
        }
        v.add("teachers", teachers);
        JsonArray courses = new JsonArray();
        int study = 0;
        for (String cid : courseIds(s)) {
            JsonObject c = course(call, cid);
            courses.add(c);
            study += (int) number(c, "study_num");
        }
        v.add("courses", courses);
        v.addProperty("course_num", String.valueOf(courses.size()));
        v.addProperty("live_num", "0");
        v.addProperty("study_num", study);
        v.addProperty("is_collect", set(store, "special_favourites", id).contains(uid) ? 1 : 0);
        v.addProperty("is_paid", paid(store, uid, "special", id) ? 1 : 0);
        if (withCatalog) {
            for (JsonElement catalog : v.getAsJsonArray("catalogs")) {
                JsonArray list = new JsonArray();
                for (JsonElement cid : catalog.getAsJsonObject().getAsJsonArray("courses")) {
                    list.add(course(call, cid.getAsString()));
                }
                catalog.getAsJsonObject().add("courses", list);
            }
            v.addProperty("description_h5", page(store, "special-" + id, text(s, "slogan"), text(s, "description")));
        } else {
            v.remove("catalogs");
        }
        return v;
    }

    static JsonArray specials(Call call, List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject s : list) {
            out.add(special(call, s, false));
        }
        return out;
    }
}
