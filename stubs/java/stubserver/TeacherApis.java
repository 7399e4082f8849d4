package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static stubserver.Catalogue.all;
import static stubserver.Catalogue.find;
import static stubserver.Catalogue.number;
import static stubserver.Catalogue.text;

/**
 * Stand-in for the app's API server: search, teachers (sorted and filtered lists, home page,
 * follows kept per user in the states "follows" and "fans"), the discovery categories' contents
 * and the teachers' tweets with their likes, comments and replies.
 */
final class TeacherApis {
    private static final int SEARCH_TEACHER = 2;
    private static final int UNFOLLOW = 2;
    private static final int HOT_TEACHERS = 3;
    private static final int HOT_SPECIAL = 2;

    static void register(StubServer server) {
        server.add("hot_search", TeacherApis::hotSearch);
        server.add("search", TeacherApis::search);
        server.add("get_discover", call -> SubjectApis.categories(call, "status", false));
        server.add("get_teacher_list_in_sort", TeacherApis::sorted);
        server.add("get_teacher_info_new", call -> Catalogue.teacher(call, teacher(call, call.str("teacher_id"))));
        server.add("do_attention", TeacherApis::attention);
        server.add("get_teacher_course_list", call -> Catalogue.courses(call, Catalogue.page(call,
                all(call.store, "courses", c -> text(c, "teacher_id").equals(call.str("teacher_id"))))));
        server.add("get_hotteacher_info", call -> teachers(call, byFans(call)));
        server.add("get_attention_teacher_list", TeacherApis::followed);
        server.add("get_attention_list", TeacherApis::followedCourses);
        server.add("get_discover_source", TeacherApis::discoverSource);
        server.add("get_teacher_tweet_list", call -> Catalogue.page(call, tweets(call, list(call.str("teacher_id")))));
        server.add("get_tweet_detail", call -> HomeApis.tweet(call, tweetOf(call)));
        server.add("get_tweet_comment_list", call -> tweetComments(call.store, text(tweetOf(call), "tweet_id")));
        server.add("do_tweet_comment", call -> tweetComment(call, ""));
        server.add("do_comment_reply", call -> tweetComment(call, call.str("receiver_id")));
        server.add("do_support", TeacherApis::support);
    }

    private static List<String> list(String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        return ids;
    }

    private static JsonObject teacher(Call call, String id) throws Api.Refusal {
        return Catalogue.need(call.store, "teachers", "user_id", id, "老师");
    }

    private static List<JsonObject> teachers(Call call, List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : list) {
            out.add(Catalogue.teacher(call, t));
        }
        return out;
    }

    private static List<JsonObject> byFans(Call call) {
        List<JsonObject> list = teachers(call, all(call.store, "teachers", t -> true));
        list.sort(Comparator.comparingDouble((JsonObject t) -> number(t, "fans_num")).reversed());
        return list;
    }

    private static Object hotSearch(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement k : call.store.list("hot_keywords")) {
            JsonObject o = new JsonObject();
            o.add("keyword", k);
            out.add(o);
        }
        return out;
    }

    /** type 1 courses whose name or description holds the keyword, 2 teachers by name or subject. */
    private static Object search(Call call) {
        String keyword = call.str("keyword").trim();
        JsonObject out = new JsonObject();
        JsonArray keywords = new JsonArray();
        if (!keyword.isEmpty()) {
            keywords.add(keyword);
        }
        out.add("keywords", keywords);
        if (call.num("type", 1) == SEARCH_TEACHER) {
            List<JsonObject> found = all(call.store, "teachers", t -> !keyword.isEmpty()
                    && (text(t, "nickname").contains(keyword) || text(t, "teach_item").contains(keyword)));
            JsonArray teachers = new JsonArray();
            for (JsonObject t : Catalogue.page(call, teachers(call, found))) {
                teachers.add(t);
            }
            out.add("teachers", teachers);
        } else {
            out.add("courses", Catalogue.courses(call, Catalogue.page(call, all(call.store, "courses", c -> !keyword.isEmpty()
                    && (text(c, "name").contains(keyword) || text(c, "description").contains(keyword))))));
        }
        return out;
    }

    /** order_by 2 fans, 3 courses, 4 seniority; subject_id "0" all, a category's id or a subject's. */
    private static Object sorted(Call call) {
        String id = call.str("subject_id");
        List<JsonObject> list = teachers(call, all(call.store, "teachers", t -> {
            JsonObject subject = find(call.store, "subjects", "id", text(t, "subject_id"));
            return id.isEmpty() || id.equals("0") || id.equals(text(t, "subject_id")) || id.equals(text(subject, "category_id"));
        }));
        String[] fields = {null, null, "fans_num", "course_num", "seniority"};
        int order = call.num("order_by", 1);
        if (order >= 2 && order < fields.length) {
            list.sort(Comparator.comparingDouble((JsonObject t) -> number(t, fields[order])).reversed());
        }
        return Catalogue.page(call, list);
    }

    /** type 1 follows attended_user_id, 2 unfollows. */
    private static Object attention(Call call) throws Api.Refusal {
        String user = text(call.needUser(), "user_id");
        String id = text(teacher(call, call.str("attended_user_id")), "user_id");
        Set<String> follows = Catalogue.set(call.store, "follows", user);
        Set<String> fans = Catalogue.set(call.store, "fans", id);
        if (call.num("type", 1) == UNFOLLOW) {
            follows.remove(id);
            fans.remove(user);
            call.message = "已取消关注";
        } else {
            follows.add(id);
            fans.add(user);
            call.message = "关注成功";
        }
        return null;
    }

    private static List<String> followedIds(Call call) {
        return new ArrayList<>(Catalogue.set(call.store, "follows", Catalogue.uid(call)));
    }

    private static Object followed(Call call) throws Api.Refusal {
        call.needUser();
        List<JsonObject> list = new ArrayList<>();
        for (String id : followedIds(call)) {
            list.add(Catalogue.teacher(call, id));
        }
        JsonObject out = new JsonObject();
        out.addProperty("attended_teacher_num", list.size());
        JsonArray teachers = new JsonArray();
        for (JsonObject t : Catalogue.page(call, list)) {
            teachers.add(t);
        }
        out.add("teachers", teachers);
        return out;
    }

    /** The followed teachers' courses, newest first. */
    private static Object followedCourses(Call call) throws Api.Refusal {
        call.needUser();
        List<String> ids = followedIds(call);
        List<JsonObject> list = all(call.store, "courses", c -> ids.contains(text(c, "teacher_id")));
        list.sort(Comparator.comparing((JsonObject c) -> text(c, "create_time")).reversed());
        return Catalogue.courses(call, Catalogue.page(call, list));
    }

    /** type 3: the category's teachers (TeacherInfo); else its courses and specials (HotCourseItem). */
    private static Object discoverSource(Call call) throws Api.Refusal {
        JsonObject category = Catalogue.need(call.store, "discover_categories", "pid", call.str("pid"), "分类");
        List<JsonObject> out = new ArrayList<>();
        if (call.num("type", 0) == HOT_TEACHERS) {
            for (JsonElement id : category.getAsJsonArray("teachers")) {
                out.add(Catalogue.teacher(call, id.getAsString()));
            }
        } else {
            for (JsonElement e : category.getAsJsonArray("items")) {
                JsonObject item = new JsonObject();
                int type = (int) number(e.getAsJsonObject(), "type");
                String id = text(e.getAsJsonObject(), "id");
                item.addProperty("type", type);
                item.addProperty("is_ad", 0);
                if (type == HOT_SPECIAL) {
                    item.add("special", Catalogue.special(call, find(call.store, "specials", "id", id), false));
                } else {
                    item.add("course", Catalogue.course(call, id));
                }
                out.add(item);
            }
        }
        return Catalogue.page(call, out);
    }

    private static JsonObject tweetOf(Call call) throws Api.Refusal {
        return Catalogue.need(call.store, "tweets", "tweet_id", call.str("tweet_id"), "动态");
    }

    /** The tweets of these teachers, newest first. */
    private static List<JsonObject> tweets(Call call, List<String> teacherIds) {
        List<JsonObject> list = all(call.store, "tweets", t -> teacherIds.contains(text(t, "teacher_id")));
        list.sort(Comparator.comparing((JsonObject t) -> text(t, "create_time")).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : list) {
            out.add(HomeApis.tweet(call, t));
        }
        return out;
    }

    /** The comments and replies under a tweet, in the order they were made. */
    private static List<JsonObject> tweetComments(Store store, String tweetId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : Catalogue.list(store, "tweet_comments")) {
            if (text(c, "tweet_id").equals(tweetId)) {
                out.add(c);
            }
        }
        return out;
    }

    /** A comment by the caller; a reply names the user it answers (receiver_id). */
    private static Object tweetComment(Call call, String receiverId) throws Api.Refusal {
        String id = text(tweetOf(call), "tweet_id");
        JsonObject c = Catalogue.comment(call, call.str("content"));
        JsonObject comment = new JsonObject();
        comment.addProperty("id", text(c, "comment_id"));
        comment.addProperty("tweet_id", id);
        comment.addProperty("sender_id", text(c, "user_id"));
        comment.addProperty("sender_nickname", text(c, "nickname"));
        comment.addProperty("sender_avatar", text(c, "avatar"));
        comment.addProperty("content", text(c, "content"));
        comment.addProperty("create_time", text(c, "create_time"));
        if (!receiverId.isEmpty()) {
            JsonObject receiver = call.store.user("user_id", receiverId);
            if (receiver == null) {
                throw new Api.Refusal("回复的用户不存在");
            }
            comment.addProperty("receiver_id", receiverId);
            comment.addProperty("receiver_nickname", text(receiver, "nickname"));
        }
        Catalogue.list(call.store, "tweet_comments").add(comment);
        call.message = "评论成功";
        return comment;
    }

    /** is_like is the caller's status before the tap: 0 likes, 1 takes the like back. */
    private static Object support(Call call) throws Api.Refusal {
        String user = text(call.needUser(), "user_id");
        Set<String> likes = Catalogue.set(call.store, "tweet_likes", text(tweetOf(call), "tweet_id"));
        if (call.num("is_like", 0) == 0) {
            likes.add(user);
        } else {
            likes.remove(user);
        }
        return null;
    }
}
