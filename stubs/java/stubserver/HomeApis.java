package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's API server: the home screen's tabs (banner, recommended subjects,
 * discovery, tips, welfare activity, followed teachers' tweets, wallet balance, course codes) and
 * the study-partner prompt. Seed keys "banners", "home_subjects", "tips", "welfare"; run-time
 * state: "wallet" (user_id to balance, 0 until a test credits it), "lesson_cards" (course code to
 * course_id, none valid unless a test adds one), "partner_invitations" (objects with join_id,
 * partner_id, partner_name, username of the invited, course_id, course_name, confirmed),
 * "tweet_likes"/"tweet_comments" (Catalogue sets/lists per tweet), and Catalogue's "follows" and
 * "purchases".
 */
public final class HomeApis {
    private HomeApis() {
    }

    static void register(StubServer server) {
        server.add("get_banner_list", HomeApis::banners);
        server.add("get_index_recommend_subject_list", HomeApis::recommendSubjects);
        server.add("get_discover_list", HomeApis::discoverList);
        server.add("get_popular_teacher", HomeApis::popularTeachers);
        server.add("get_tips", HomeApis::tips);
        server.add("activities", HomeApis::activities);
        server.add("get_special_activities", HomeApis::claimWelfare);
        server.add("get_attention_list_new", HomeApis::followedTweets);
        server.add("get_wallet_balance", call -> String.format("%.2f", balance(call.store, uid(call.needUser()))));
        server.add("exchange_lesson_card", HomeApis::exchangeCard);
        server.add("get_study_partner_info", HomeApis::partners);
        server.add("confirm_free_to_learn", HomeApis::confirmPartners);
    }

    private static String uid(JsonObject user) {
        return Catalogue.text(user, "user_id");
    }

    /** The user's wallet balance. */
    public static double balance(Store store, String uid) {
        Map<String, Double> wallet = store.state("wallet", HashMap::new);
        return wallet.getOrDefault(uid, 0.0);
    }

    private static Object banners(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : call.store.list("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("images", Catalogue.picture(call.store, "banner-" + Catalogue.text(b, "object_id")));
            out.add(b);
        }
        return out;
    }

    private static JsonObject subject(Call call, JsonObject s) {
        JsonObject v = s.deepCopy();
        String id = Catalogue.text(s, "id");
        v.addProperty("cover_w", Catalogue.picture(call.store, "subject-" + id));
        v.addProperty("cover", Catalogue.picture(call.store, "subject-cover-" + id));
        return v;
    }

    /** The seed's home subjects, in their order. */
    private static Object recommendSubjects(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement id : call.store.list("home_subjects")) {
            JsonObject s = Catalogue.find(call.store, "subjects", "id", id.getAsString());
            if (s != null) {
                out.add(subject(call, s));
            }
        }
        return out;
    }

    /** The discovery categories, teachers' first (the app shows the first on its teacher entry). */
    private static Object discoverList(Call call) {
        List<JsonObject> list = Catalogue.all(call.store, "discover_categories", c -> true);
        list.sort(Comparator.comparing(c -> Catalogue.number(c, "type") != 3));
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            JsonObject v = new JsonObject();
            v.addProperty("title", Catalogue.text(c, "title"));
            v.addProperty("pid", Catalogue.text(c, "pid"));
            v.addProperty("type", (int) Catalogue.number(c, "type"));
            out.add(v);
        }
        return out;
    }

    /** Teachers by their fans, most first. */
    private static Object popularTeachers(Call call) {
        List<JsonObject> teachers = new ArrayList<>();
        for (JsonElement t : call.store.list("teachers")) {
            teachers.add(Catalogue.teacher(call, t.getAsJsonObject()));
        }
        teachers.sort(Comparator.comparingDouble((JsonObject t) -> Catalogue.number(t, "fans_num")).reversed());
        return Catalogue.page(call, teachers);
    }

    /** Tip type 0 opens its knowledge point's courses, type 1 its special's list. */
    private static Object tips(Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : call.store.list("tips")) {
            JsonObject tip = e.getAsJsonObject().deepCopy();
            String id = Catalogue.text(tip, "object_id");
            if (Catalogue.number(tip, "type") == 0) {
                JsonObject point = Catalogue.find(call.store, "knowledge_points", "id", id);
                if (point != null) {
                    tip.add("knowledge", SubjectApis.point(call, point));
                }
            } else {
                JsonObject special = Catalogue.find(call.store, "specials", "id", id);
                if (special != null) {
                    tip.add("special", Catalogue.special(call, special, false));
                }
            }
            out.add(tip);
        }
        return Catalogue.page(call, out);
    }

    private static boolean welfareOn(Store store) {
        JsonObject welfare = store.seed.getAsJsonObject("welfare");
        return welfare != null && Catalogue.number(welfare, "activity_status") == 1;
    }

    private static List<JsonObject> welfareSpecials(Store store) {
        return Catalogue.all(store, "specials", s -> Catalogue.number(s, "welfare") == 1);
    }

    /** Whether the user still has welfare specials to receive. */
    private static boolean giftWaiting(Call call) {
        if (call.user == null || !welfareOn(call.store)) {
            return false;
        }
        for (JsonObject s : welfareSpecials(call.store)) {
            if (!Catalogue.paid(call.store, uid(call.user), "special", Catalogue.text(s, "id"))) {
                return true;
            }
        }
        return false;
    }

    /** The welfare activity as the app's Activity bean reads it, with the two pop-up flags. */
    private static Object activities(Call call) {
        JsonObject welfare = call.store.seed.getAsJsonObject("welfare");
        JsonObject v = new JsonObject();
        boolean on = welfareOn(call.store);
        v.addProperty("activity_status", on ? 1 : 0);
        v.addProperty("activity_type", welfare == null ? 0 : (int) Catalogue.number(welfare, "activity_type"));
        v.addProperty("user_permissions", on && call.user != null ? 1 : 0);
        v.addProperty("lottery_pop_status", WelfareApis.popDue(call) ? 1 : 0);
        v.addProperty("is_get_special", giftWaiting(call) ? 1 : 0);
        return v;
    }

    /** Gives the user the welfare specials not yet theirs. */
    private static Object claimWelfare(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        if (!giftWaiting(call)) {
            throw new Api.Refusal("没有可领取的福利专题");
        }
        Set<String> bought = Catalogue.set(call.store, "purchases", uid(user));
        List<JsonObject> given = welfareSpecials(call.store);
        for (JsonObject s : given) {
            bought.add("special:" + Catalogue.text(s, "id"));
        }
        call.message = "领取成功";
        return Catalogue.specials(call, given);
    }

    /** A tweet as the app's Timeline reads it. */
    public static JsonObject tweet(Call call, JsonObject t) {
        Store store = call.store;
        String id = Catalogue.text(t, "tweet_id");
        JsonObject v = new JsonObject();
        v.addProperty("tweet_id", id);
        v.addProperty("tweet_text", Catalogue.text(t, "tweet_text"));
        v.addProperty("create_time", Catalogue.text(t, "create_time"));
        JsonArray pictures = new JsonArray();
        for (int i = 0; i < Catalogue.number(t, "pictures"); i++) {
            pictures.add(Catalogue.picture(store, "tweet-" + id + "-" + i));
        }
        v.add("tweet_pictures", pictures);
        String courseId = Catalogue.text(t, "course_id");
        if (!courseId.isEmpty()) {
            v.add("course", Catalogue.course(call, courseId));
        }
        JsonObject teacher = Catalogue.teacher(call, Catalogue.text(t, "teacher_id"));
        JsonObject author = new JsonObject();
        author.addProperty("teacher_id", Catalogue.text(teacher, "user_id"));
        for (String field : new String[]{"nickname", "avatar", "teach_item", "tags"}) {
            author.addProperty(field, Catalogue.text(teacher, field));
        }
        v.add("teacher", author);
        Set<String> likes = Catalogue.set(store, "tweet_likes", id);
        v.addProperty("like_num", String.valueOf((int) Catalogue.number(t, "like_num") + likes.size()));
        v.addProperty("like_status", likes.contains(Catalogue.uid(call)) ? 1 : 0);
        int comments = 0;
        for (JsonObject c : Catalogue.list(store, "tweet_comments")) {
            comments += Catalogue.text(c, "tweet_id").equals(id) ? 1 : 0;
        }
        v.addProperty("comment_num", String.valueOf(comments));
        return v;
    }

    /** Tweets of the teachers the user follows, newest first. */
    private static Object followedTweets(Call call) throws Api.Refusal {
        Set<String> follows = Catalogue.set(call.store, "follows", uid(call.needUser()));
        List<JsonObject> list = Catalogue.all(call.store, "tweets", t -> follows.contains(Catalogue.text(t, "teacher_id")));
        list.sort(Comparator.comparing((JsonObject t) -> Catalogue.text(t, "create_time")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject t : Catalogue.page(call, list)) {
            out.add(tweet(call, t));
        }
        return out;
    }

    /** A course code opens its course once. */
    private static Object exchangeCard(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        Map<String, String> cards = call.store.state("lesson_cards", HashMap::new);
        String courseId = cards.remove(call.str("card_number").trim());
        if (courseId == null) {
            throw new Api.Refusal("兑换码无效");
        }
        Catalogue.set(call.store, "purchases", uid(user)).add("course:" + courseId);
        call.message = "兑换成功";
        return Catalogue.course(call, courseId);
    }

    /** Whether an invitation names the user (by mobile, e-mail or nickname). */
    private static boolean invites(JsonObject invitation, JsonObject user) {
        String name = Catalogue.text(invitation, "username");
        return !name.isEmpty() && (name.equals(Catalogue.text(user, "mobile"))
                || name.equals(Catalogue.text(user, "email")) || name.equals(Catalogue.text(user, "nickname")));
    }

    /** The user's unconfirmed study-partner invitations. */
    private static Object partners(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        JsonArray out = new JsonArray();
        for (JsonObject i : Catalogue.list(call.store, "partner_invitations")) {
            if (invites(i, user) && !i.has("confirmed")) {
                JsonObject v = new JsonObject();
                for (String field : new String[]{"join_id", "partner_id", "partner_name", "course_name", "course_id"}) {
                    v.addProperty(field, Catalogue.text(i, field));
                }
                out.add(v);
            }
        }
        return out;
    }

    /** Confirms the given invitations of the user: their courses become the user's. */
    private static Object confirmPartners(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        JsonElement groups = call.params.get("partner_groups");
        int confirmed = 0;
        if (groups != null && groups.isJsonArray()) {
            for (JsonElement g : groups.getAsJsonArray()) {
                String joinId = Catalogue.text(g.getAsJsonObject(), "join_id");
                for (JsonObject i : Catalogue.list(call.store, "partner_invitations")) {
                    if (invites(i, user) && !i.has("confirmed") && Catalogue.text(i, "join_id").equals(joinId)) {
                        i.addProperty("confirmed", true);
                        Catalogue.set(call.store, "purchases", uid(user)).add("course:" + Catalogue.text(i, "course_id"));
                        confirmed++;
                    }
                }
            }
        }
        if (confirmed == 0) {
            throw new Api.Refusal("没有待确认的邀请");
        }
        return confirmed;
    }
}
