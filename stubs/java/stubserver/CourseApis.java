package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

import static stubserver.Catalogue.text;
import static stubserver.Catalogue.uid;

/**
 * Stand-in for the app's API server: one course with its comments, likes and favourites (kept
 * per user), the share contents, the study-partner invitation (state "partner_invitations", in
 * the shape HomeApis' get_study_partner_info reads) and the lottery chances.
 */
final class CourseApis {
    private static final int LIKE = 1;
    private static final String[] SCENES = {"APP", "COURSE_DETAIL", "SPECIAL", "TEACHER", "WATCH_END", "WEB_LOTTERY", "SHARE_CARD"};

    static void register(StubServer server) {
        server.add("get_course_info", call -> Catalogue.course(call, course(call)));
        server.add("get_comment_list", call -> Catalogue.page(call, Catalogue.comments(call.store, course(call).get("course_id").getAsString())));
        server.add("do_comment", CourseApis::comment);
        server.add("do_estimate", CourseApis::estimate);
        server.add("share", CourseApis::share);
        server.add("do_partner_invitation", CourseApis::invite);
        server.add("get_lottery_participate_status_x", CourseApis::lottery);
    }

    private static JsonObject course(Call call) throws Api.Refusal {
        return Catalogue.need(call.store, "courses", "course_id", call.str("course_id"), "课程");
    }

    private static Object comment(Call call) throws Api.Refusal {
        return Catalogue.postComment(call, "course_comments", "course_id", text(course(call), "course_id"));
    }

    /** type 1 like, 2 favourite; reset 1 takes it back. */
    private static Object estimate(Call call) throws Api.Refusal {
        String user = Catalogue.text(call.needUser(), "user_id");
        String id = text(course(call), "course_id");
        Set<String> users = Catalogue.set(call.store, call.num("type", 0) == LIKE ? "course_likes" : "course_favourites", id);
        if (call.num("reset", 0) == 1) {
            users.remove(user);
        } else {
            users.add(user);
        }
        return Catalogue.course(call, id);
    }

    /** The content to share: what the scene shows (event_id names it), with a page to land on. */
    private static Object share(Call call) throws Api.Refusal {
        int scene = call.num("scene", -1);
        if (scene < 0 || scene >= SCENES.length) {
            throw new Api.Refusal("未知的分享场景");
        }
        String id = call.str("event_id");
        String title = "微课：每天几分钟，学会一个知识点";
        String brief = "随时随地看名师微课";
        String image = Catalogue.picture(call.store, "share-app");
        switch (SCENES[scene]) {
            case "COURSE_DETAIL":
            case "WATCH_END": {
                JsonObject c = course(call.store, id);
                title = text(c, "name");
                brief = text(c, "description");
                image = Catalogue.picture(call.store, "course-" + id);
                break;
            }
            case "SPECIAL": {
                JsonObject s = Catalogue.need(call.store, "specials", "id", id, "专题");
                title = text(s, "slogan");
                brief = text(s, "description");
                image = Catalogue.picture(call.store, "special-" + id);
                break;
            }
            case "TEACHER": {
                JsonObject t = Catalogue.need(call.store, "teachers", "user_id", id, "老师");
                title = text(t, "nickname") + "老师的微课";
                brief = text(t, "introduce");
                image = text(t, "avatar");
                break;
            }
            default:
                break;
        }
        JsonObject content = new JsonObject();
        content.addProperty("title", title);
        content.addProperty("brief", brief);
        content.addProperty("image", image);
        content.addProperty("link", Catalogue.page(call.store, "share-" + SCENES[scene].toLowerCase() + "-" + id, title, brief));
        content.addProperty("sns_platform", call.str("sns_platform"));
        return content;
    }

    private static JsonObject course(Store store, String id) throws Api.Refusal {
        return Catalogue.need(store, "courses", "course_id", id, "课程");
    }

    /**
     * username names the invited partner's account; HomeApis shows the invitation to that user.
     * Not to the inviter; the invitation itself grants no course.
     */
    private static Object invite(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        JsonObject c = course(call);
        String name = call.str("username").trim();
        if (name.isEmpty()) {
            throw new Api.Refusal("请填写名字");
        }
        if (name.equals(text(user, "mobile")) || name.equals(text(user, "email")) || name.equals(text(user, "nickname"))) {
            throw new Api.Refusal("不能邀请自己");
        }
        List<JsonObject> invitations = Catalogue.list(call.store, "partner_invitations");
        JsonObject invitation = new JsonObject();
        String joinId = String.valueOf(invitations.size() + 1);
        invitation.addProperty("join_id", joinId);
        invitation.addProperty("partner_id", text(user, "user_id"));
        invitation.addProperty("partner_name", text(user, "nickname"));
        invitation.addProperty("username", name);
        invitation.addProperty("course_id", text(c, "course_id"));
        invitation.addProperty("course_name", text(c, "name"));
        invitations.add(invitation);
        String title = text(user, "nickname") + "邀请你一起学『" + text(c, "name") + "』";
        String brief = "接受邀请，免费学习这门微课。";
        JsonObject content = new JsonObject();
        content.addProperty("title", title);
        content.addProperty("brief", brief);
        content.addProperty("image", Catalogue.picture(call.store, "course-" + text(c, "course_id")));
        content.addProperty("link", Catalogue.page(call.store, "invite-" + joinId, title, brief));
        return content;
    }

    /** status 1 the first time the user earns a chance on that channel, 0 after. */
    private static Object lottery(Call call) throws Api.Refusal {
        boolean first = Catalogue.set(call.store, "lottery_chances", text(call.needUser(), "user_id")).add(call.str("channel"));
        JsonObject status = new JsonObject();
        status.addProperty("status", first ? 1 : 0);
        return status;
    }
}
