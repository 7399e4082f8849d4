package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app's API server: the lottery and the activity web pages under /lottery/
 * (Configs.URL_LOTTERY) with scripts that call the app's "MicroLesson" bridge, and do_pop_record.
 * A user's chances are the channels of CourseApis' get_lottery_participate_status_x (state
 * "lottery_chances") less the draws made (state "lottery_draws": user_id, prize); pop-ups shown
 * are kept in "lottery_pops" (user to channels). Seed key "lottery": prizes, ways (the page's
 * earn links, bridge types 1..n), card_title (the activity page).
 */
final class WelfareApis {
    private static final Random RANDOM = new Random();

    private WelfareApis() {
    }

    static void register(StubServer server) {
        server.add("do_pop_record", call -> {
            Catalogue.set(call.store, "lottery_pops", Catalogue.text(call.needUser(), "user_id")).add(call.str("channel"));
            return null;
        });
        server.addPage("/lottery/", WelfareApis::page);
    }

    /** Whether the lottery pop-up (channel 1) is due: chances left and not shown yet. */
    static boolean popDue(Call call) {
        String uid = Catalogue.uid(call);
        return call.user != null && left(call.store, uid) > 0 && !Catalogue.set(call.store, "lottery_pops", uid).contains("1");
    }

    private static int left(Store store, String uid) {
        int left = Catalogue.set(store, "lottery_chances", uid).size();
        for (JsonObject d : Catalogue.list(store, "lottery_draws")) {
            left -= Catalogue.text(d, "user_id").equals(uid) ? 1 : 0;
        }
        return left;
    }

    private static NanoHTTPD.Response page(NanoHTTPD.IHTTPSession session, Store store) {
        String path = session.getUri().substring("/lottery/".length());
        List<String> ids = session.getParameters().get("user_id");
        String uid = ids == null || ids.isEmpty() || ids.get(0) == null ? "" : ids.get(0);
        JsonObject lottery = store.seed.getAsJsonObject("lottery");
        JsonObject out = new JsonObject();
        if (path.isEmpty()) {
            StringBuilder ways = new StringBuilder();
            JsonArray names = lottery.getAsJsonArray("ways");
            for (int i = 0; i < names.size(); i++) {
                ways.append("<li><a href=\"javascript:MicroLesson.earnLottery('").append(i + 1).append("')\">")
                        .append(names.get(i).getAsString()).append("</a></li>");
            }
            return html("幸运抽奖", "<h3>幸运抽奖</h3><p id=\"left\"></p><button onclick=\"draw()\">抽奖</button>"
                    + "<p id=\"prize\"></p><h4>赚取抽奖机会</h4><ul>" + ways + "</ul>",
                    "function show(s){document.getElementById('left').innerHTML='剩余抽奖机会：'+s.left;}"
                    + "function draw(){var s=get('draw?user_id='+uid);show(s);"
                    + "document.getElementById('prize').innerHTML=s.prize||'没有抽奖机会了，先去赚取吧';}"
                    + "var HaoXue={callback:function(scene){show(get('chances?user_id='+uid));}};"
                    + "show(get('chances?user_id='+uid));");
        }
        if (path.startsWith("huodong-uid-")) {
            JsonObject user = store.user("user_id", path.replaceAll("\\D", ""));
            String mobile = user == null ? "" : Catalogue.text(user, "mobile");
            return html("活动", "<h3>" + lottery.get("card_title").getAsString() + "</h3>"
                    + "<input id=\"mobile\" type=\"tel\" value=\"" + mobile + "\"><button onclick=\"verify()\">验证</button>"
                    + "<button onclick=\"MicroLesson.activityShare('2')\">分享解锁</button><p id=\"state\"></p>",
                    "function say(t){document.getElementById('state').innerHTML=t;}"
                    + "function verify(){var ok=MicroLesson.activityVerifyMobileCard(document.getElementById('mobile').value);"
                    + "say(ok==1?'手机号已验证，分享即可解锁':'验证失败，请重试');}"
                    + "var HaoXue={callback:function(scene){if(scene==2){say('已解锁');}}};");
        }
        if (path.equals("draw") && left(store, uid) > 0) {
            JsonArray prizes = lottery.getAsJsonArray("prizes");
            out.addProperty("prize", prizes.get(RANDOM.nextInt(prizes.size())).getAsString());
            JsonObject draw = out.deepCopy();
            draw.addProperty("user_id", uid);
            Catalogue.list(store, "lottery_draws").add(draw);
        } else if (!path.equals("draw") && !path.equals("chances")) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not found");
        }
        out.addProperty("left", left(store, uid));
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", out.toString());
    }

    /** A page whose script knows the user (uid) through the bridge's getUser. */
    private static NanoHTTPD.Response html(String title, String body, String script) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                        + "<title>" + title + "</title></head><body>" + body + "<script>"
                        + "function get(url){var x=new XMLHttpRequest();x.open('GET',url,false);x.send();return JSON.parse(x.responseText);}"
                        + "var uid=MicroLesson.getUser().split('||')[0];" + script + "</script></body></html>");
    }
}
