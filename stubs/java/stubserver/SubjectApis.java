package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.Catalogue.all;
import static stubserver.Catalogue.find;
import static stubserver.Catalogue.number;
import static stubserver.Catalogue.text;

/**
 * Stand-in for the app's API server: subjects, knowledge points, course lists and the user's
 * subject subscriptions (state "subscriptions": user_id to subject ids). order_by and filter are
 * the app's sort pop-ups: filter 2 keeps what is free.
 */
final class SubjectApis {
    private static final int FREE = 2;
    /** get_wonderful_course_by_type: 2 free courses, 4 the featured ones. */
    private static final int TYPE_FREE = 2;
    private static final int TYPE_FEATURED = 4;

    static void register(StubServer server) {
        server.add("get_subject_info", call -> subject(call, Catalogue.need(call.store, "subjects", "id", call.str("subject_id"), "科目")));
        server.add("get_knowledge_point_list", call -> Catalogue.page(call, points(call, call.str("subject_id"))));
        server.add("get_knowledge_detail", call -> point(call, Catalogue.need(call.store, "knowledge_points", "id", call.str("knowledge_id"), "知识点")));
        server.add("get_course_list_in_subject", SubjectApis::coursesOfPoint);
        server.add("get_course_list", SubjectApis::courseList);
        server.add("get_wonderful_course_by_type", SubjectApis::coursesOfType);
        server.add("get_special_list_in_subject", SubjectApis::specialsOfSubject);
        server.add("do_new_subscribe", call -> categories(call, "subscription_status", false));
        server.add("do_subscribe", call -> categories(call, "status", false));
        server.add("do_user_subscribe", call -> categories(call, "subscription_status", false));
        server.add("get_user_subscribe_list", call -> categories(call, "subscription_status", true));
        server.add("modify_subscribe", SubjectApis::modify);
    }

    static Set<String> subscriptions(Call call) {
        return Catalogue.set(call.store, "subscriptions", Catalogue.uid(call));
    }

    static JsonObject subject(Call call, JsonObject s) {
        JsonObject v = s.deepCopy();
        String id = text(s, "id");
        for (String cover : new String[]{"cover", "cover_c", "cover_w", "poster"}) {
            v.addProperty(cover, Catalogue.picture(call.store, "subject-" + cover + "-" + id));
        }
        List<JsonObject> points = all(call.store, "knowledge_points", k -> text(k, "subject_id").equals(id));
        int courses = 0;
        int study = 0;
        for (JsonObject k : points) {
            JsonObject p = point(call, k);
            courses += p.get("course_num").getAsInt();
            study += p.get("study_num").getAsInt();
        }
        v.addProperty("knowledge_point_num", points.size());
        v.addProperty("course_num", courses);
        v.addProperty("study_num", study);
        int subscribed = subscriptions(call).contains(id) || number(s, "eternal_status") == 1 ? 1 : 0;
        v.addProperty("subscription_status", subscribed);
        v.addProperty("status", subscribed);
        return v;
    }

    static JsonObject point(Call call, JsonObject k) {
        JsonObject v = k.deepCopy();
        List<JsonObject> courses = all(call.store, "courses", c -> text(c, "knowledge_id").equals(text(k, "id")));
        int study = 0;
        for (JsonObject c : courses) {
            study += (int) number(c, "study_num");
        }
        v.addProperty("course_num", courses.size());
        v.addProperty("study_num", study);
        v.addProperty("poster", Catalogue.picture(call.store, "knowledge-" + text(k, "id")));
        return v;
    }

    private static List<JsonObject> points(Call call, String subjectId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : all(call.store, "knowledge_points", k -> text(k, "subject_id").equals(subjectId))) {
            out.add(point(call, k));
        }
        return out;
    }

    /** The categories with their subjects under _child; only the subscribed ones when asked. */
    static JsonArray categories(Call call, String statusField, boolean subscribedOnly) {
        JsonArray out = new JsonArray();
        for (JsonElement e : call.store.list("subject_categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            category.addProperty("cover_w", Catalogue.picture(call.store, "category-" + text(category, "id")));
            JsonArray children = new JsonArray();
            for (JsonObject s : all(call.store, "subjects", s -> text(s, "category_id").equals(text(category, "id")))) {
                JsonObject v = subject(call, s);
                if (!subscribedOnly || v.get(statusField).getAsInt() == 1) {
                    children.add(v);
                }
            }
            category.add("_child", children);
            out.add(category);
        }
        return out;
    }

    /** subject_ids: the comma-joined ids the user subscribes to from now on. */
    private static Object modify(Call call) throws Api.Refusal {
        call.needUser();
        List<String> ids = new ArrayList<>();
        for (String id : call.str("subject_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                if (find(call.store, "subjects", "id", id.trim()) == null) {
                    throw new Api.Refusal("科目不存在: " + id);
                }
                ids.add(id.trim());
            }
        }
        Set<String> subscribed = subscriptions(call);
        subscribed.clear();
        subscribed.addAll(ids);
        call.message = "订阅成功";
        return null;
    }

    private static List<JsonObject> filtered(Call call, String key, String priceField, Predicate<JsonObject> test,
                                             String popular, String time) {
        boolean freeOnly = call.num("filter", 1) == FREE;
        List<JsonObject> list = all(call.store, key, o -> test.test(o) && (!freeOnly || number(o, priceField) <= 0));
        list.sort(Catalogue.order(call.num("order_by", 1), popular, time, priceField));
        return Catalogue.page(call, list);
    }

    private static Object coursesOfPoint(Call call) {
        String point = call.str("knowledge_id");
        return Catalogue.courses(call, filtered(call, "courses", "price", c -> text(c, "knowledge_id").equals(point), "study_num", "create_time"));
    }

    /** By knowledge_id (a knowledge point's courses) or by type (see get_wonderful_course_by_type). */
    private static Object courseList(Call call) {
        if (!call.str("knowledge_id").isEmpty()) {
            String point = call.str("knowledge_id");
            return Catalogue.courses(call, Catalogue.page(call, all(call.store, "courses", c -> text(c, "knowledge_id").equals(point))));
        }
        return coursesOfType(call);
    }

    private static Object coursesOfType(Call call) {
        int type = call.num("type", 0);
        List<JsonObject> list = all(call.store, "courses", c -> type == TYPE_FREE ? number(c, "price") <= 0
                : type != TYPE_FEATURED || number(c, "featured") == 1);
        list.sort(Catalogue.order(2, "study_num", "", ""));
        return Catalogue.courses(call, Catalogue.page(call, list));
    }

    private static Object specialsOfSubject(Call call) {
        String subject = call.str("subject_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : all(call.store, "specials", s -> text(s, "subject_id").equals(subject)
                && (call.num("filter", 1) != FREE || number(s, "discounted_price") <= 0))) {
            list.add(Catalogue.special(call, s, false));
        }
        list.sort(Catalogue.order(call.num("order_by", 1), "study_num", "id", "discounted_price"));
        return Catalogue.page(call, list);
    }
}
