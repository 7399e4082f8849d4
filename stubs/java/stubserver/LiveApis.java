package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's API server: live classes (http.bean.Live) from the seed's "lives", each
 * naming its teacher by teacher_id. Enrolments are kept per user; a free class enrols at once, a
 * paid one answers an order (http.bean.Order, live_pay "1") until it is paid ("live:<id>" in
 * Catalogue's purchases), and then enrols.
 * The classroom is the Gensee stand-in: its domain is this server, its token is given to enrolled
 * users only.
 */
final class LiveApis {
    private static final int FREE_ONLY = 2;

    private LiveApis() {
    }

    static void register(StubServer server) {
        server.add("get_live_list", call -> OneOnOneApis.page(views(call, lives(call.store, null, null)), call));
        server.add("get_live_list_in_subject", LiveApis::inSubject);
        server.add("get_teacher_live_list",
                call -> OneOnOneApis.page(views(call, lives(call.store, "teacher_id", call.str("teacher_id"))), call));
        server.add("get_user_live_list", LiveApis::mine);
        server.add("get_live_detail", call -> view(call, live(call.store, call.str("live_id"))));
        server.add("do_enroll_live", LiveApis::enrollOrOrder);
    }

    /** live id to the user ids enrolled, in enrolment order */
    private static Map<String, Set<String>> enrolments(Store store) {
        return store.state("live_enrolments", HashMap::new);
    }

    /** The seed's live class with that id; refuses when there is none. */
    static JsonObject live(Store store, String id) throws Api.Refusal {
        return Catalogue.need(store, "lives", "id", id, "直播");
    }

    /** Enrols the user in the live class (once), unless it is full. */
    private static void enrol(Store store, String uid, JsonObject live) throws Api.Refusal {
        Set<String> users = enrolments(store).computeIfAbsent(OneOnOneApis.text(live, "id"), k -> new LinkedHashSet<>());
        if (!users.contains(uid) && orderNum(store, live) >= live.get("max_num").getAsInt()) {
            throw new Api.Refusal("人数已满");
        }
        users.add(uid);
    }

    /** The seed's lives whose field equals value (all when field is null), by start time. */
    private static List<JsonObject> lives(Store store, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list("lives")) {
            if (field == null || OneOnOneApis.text(e.getAsJsonObject(), field).equals(value)) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort(Comparator.comparing(l -> OneOnOneApis.text(l, "start_time")));
        return out;
    }

    private static int orderNum(Store store, JsonObject live) {
        Set<String> users = enrolments(store).get(OneOnOneApis.text(live, "id"));
        return live.get("order_num").getAsInt() + (users == null ? 0 : users.size());
    }

    private static boolean enrolled(Call call, JsonObject live) {
        Set<String> users = enrolments(call.store).get(OneOnOneApis.text(live, "id"));
        return call.user != null && users != null && users.contains(OneOnOneApis.uid(call.user));
    }

    /** The live as the app reads it: its teacher, the caller's enrolment and the classroom. */
    private static JsonObject view(Call call, JsonObject live) {
        JsonObject v = live.deepCopy();
        v.remove("teacher_id");
        v.add("teacher", Catalogue.teacher(call, OneOnOneApis.text(live, "teacher_id")));
        boolean enrolled = enrolled(call, live);
        v.addProperty("enroll_status", enrolled ? 1 : 0);
        v.addProperty("pay_status", enrolled && live.get("price").getAsDouble() > 0 ? 1 : 0);
        v.addProperty("order_num", orderNum(call.store, live));
        v.addProperty("course_num", String.valueOf(live.getAsJsonArray("course_list").size()));
        v.addProperty("live_domain", call.store.base);
        v.addProperty("live_token", enrolled
                ? StubServer.md5(OneOnOneApis.uid(call.user) + "/" + OneOnOneApis.text(live, "live_number")).substring(0, 8) : "");
        return v;
    }

    private static List<JsonObject> views(Call call, List<JsonObject> lives) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : lives) {
            out.add(view(call, l));
        }
        return out;
    }

    /** order_by as the sort pop-up sends it: 2 most enrolled, 3 newest, 4 dearest, 5 cheapest, else as listed; filter 2: free only. */
    private static Object inSubject(Call call) {
        List<JsonObject> lives = views(call, lives(call.store, "subject_id", call.str("subject_id")));
        if (call.num("filter", 1) == FREE_ONLY) {
            lives.removeIf(l -> l.get("price").getAsDouble() > 0);
        }
        lives.sort(Catalogue.order(call.num("order_by", 1), "order_num", "id", "price"));
        return OneOnOneApis.page(lives, call);
    }

    private static Object mine(Call call) throws Api.Refusal {
        call.needUser();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject l : lives(call.store, null, null)) {
            if (enrolled(call, l)) {
                mine.add(view(call, l));
            }
        }
        return OneOnOneApis.page(mine, call);
    }

    private static Object enrollOrOrder(Call call) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        JsonObject live = live(call.store, call.str("live_id"));
        double price = live.get("price").getAsDouble();
        if (price > 0 && !enrolled(call, live) && !Catalogue.paid(call.store, uid, "live", OneOnOneApis.text(live, "id"))) {
            List<JsonObject> orders = call.store.state("live_orders", ArrayList::new);
            JsonObject order = new JsonObject();
            order.addProperty("order_sn", "LV" + System.currentTimeMillis() + orders.size());
            order.addProperty("user_id", uid);
            order.addProperty("live_id", OneOnOneApis.text(live, "id"));
            order.addProperty("subject", OneOnOneApis.text(live, "title"));
            order.addProperty("balance_cost", 0);
            order.addProperty("rest_cost", String.format("%.2f", price));
            order.addProperty("live_pay", "1");
            orders.add(order);
            return order;
        }
        enrol(call.store, uid, live);
        call.message = "报名成功";
        return null;
    }
}
