package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static stubserver.Catalogue.all;
import static stubserver.Catalogue.number;
import static stubserver.Catalogue.text;

/**
 * Stand-in for the app's API server: specials (course bundles) with their catalogue, teachers,
 * comments and favourites, their regional versions (specials sharing a version_group), lists by
 * group, featured and welfare, the special groups and the slide banner.
 */
final class SpecialApis {
    private static final int LIKE = 1;
    private static final int TYPE_FEATURED = 1;

    static void register(StubServer server) {
        server.add("get_special_detail_with_catalog", call -> Catalogue.special(call, special(call), true));
        server.add("get_special_detail", call -> Catalogue.special(call, special(call), false));
        server.add("get_special_comment_list", call -> Catalogue.page(call, comments(call.store, text(special(call), "id"))));
        server.add("do_special_comment", SpecialApis::comment);
        server.add("do_special_action", SpecialApis::action);
        server.add("get_special_location_info", SpecialApis::versions);
        server.add("get_special_list", SpecialApis::list);
        server.add("get_activity_special_list",
                call -> Catalogue.specials(call, Catalogue.page(call, all(call.store, "specials", s -> number(s, "welfare") == 1))));
        server.add("get_special_group_list", SpecialApis::groups);
        server.add("get_slide_list", SpecialApis::slides);
        server.add("get_wonderful_course_by_group",
                call -> Catalogue.courses(call, Catalogue.page(call, all(call.store, "courses", c -> number(c, "featured") == 1))));
    }

    private static JsonObject special(Call call) throws Api.Refusal {
        return Catalogue.need(call.store, "specials", "id", call.str("special_id"), "专题");
    }

    private static List<JsonObject> comments(Store store, String specialId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : Catalogue.list(store, "special_comments")) {
            if (text(c, "special_id").equals(specialId)) {
                out.add(c);
            }
        }
        return out;
    }

    private static Object comment(Call call) throws Api.Refusal {
        return Catalogue.postComment(call, "special_comments", "special_id", text(special(call), "id"));
    }

    /** type 2 favourite (1 like); reset 1 takes it back. */
    private static Object action(Call call) throws Api.Refusal {
        String user = text(call.needUser(), "user_id");
        String id = text(special(call), "id");
        Set<String> users = Catalogue.set(call.store, call.num("type", 0) == LIKE ? "special_likes" : "special_favourites", id);
        if (call.num("reset", 0) == 1) {
            users.remove(user);
        } else {
            users.add(user);
        }
        return null;
    }

    /** The specials of the same version group, as SpecialVersionLocationEntity {id, location}. */
    private static Object versions(Call call) throws Api.Refusal {
        JsonObject special = special(call);
        String group = text(special, "version_group");
        JsonArray out = new JsonArray();
        for (JsonObject s : all(call.store, "specials", s -> group.isEmpty() ? s == special : text(s, "version_group").equals(group))) {
            JsonObject v = new JsonObject();
            v.addProperty("id", text(s, "id"));
            v.addProperty("location", text(s, "location"));
            out.add(v);
        }
        return out;
    }

    /** By group_id, or the featured ones (type 1), else all. */
    private static Object list(Call call) {
        String group = call.str("group_id");
        boolean featured = call.num("type", 0) == TYPE_FEATURED;
        return Catalogue.specials(call, Catalogue.page(call, all(call.store, "specials",
                s -> (group.isEmpty() || text(s, "group_id").equals(group)) && (!featured || number(s, "featured") == 1))));
    }

    private static Object groups(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : call.store.list("special_groups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            String id = text(g, "group_id");
            g.addProperty("id", id);
            g.addProperty("cover", Catalogue.picture(call.store, "special-group-" + id));
            g.addProperty("special_num", all(call.store, "specials", s -> text(s, "group_id").equals(id)).size());
            out.add(g);
        }
        return out;
    }

    private static Object slides(Call call) {
        JsonArray out = new JsonArray();
        int n = 0;
        for (JsonElement e : call.store.list("slides")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("images", Catalogue.picture(call.store, "slide-" + n++));
            out.add(s);
        }
        return out;
    }
}
