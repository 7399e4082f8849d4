package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;

import static stubserver.Catalogue.text;

/**
 * Stand-in for the app's API server: video play and download (an AES-128 HLS playlist per course
 * under <base>/hls/, its key under <base>/hlscheck/<course_id>.html made as the app's local
 * HlsServer makes it), the play log (state "play_logs"; a course played goes to the user's
 * "watched" set, newest last) and the user's lists of courses and specials for My courses.
 * A priced course the user has not bought plays as a trial of its first segment.
 */
final class VideoApis {
    private static final int SEGMENTS = 4;
    private static final int LEARNED = 1;
    private static final int FAVORITE = 2;
    private static final int PURCHASED = 4;

    static void register(StubServer server) {
        server.add("get_video_play_url", VideoApis::playUrl);
        server.add("get_course_url", call -> url("course_url", Catalogue.page(call.store, "course-" + text(course(call), "course_id"),
                text(course(call), "name"), text(course(call), "description"))));
        server.add("do_video_play_log", VideoApis::playLog);
        server.add("get_user_course_list", call -> Catalogue.page(call, myCourses(call)));
        server.add("get_user_special_list", VideoApis::mySpecials);
        server.addPage("/hls/", VideoApis::hls);
        server.addPage("/hlscheck/", (session, store) -> NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                NanoHTTPD.MIME_PLAINTEXT, key(last(session.getUri()).replace(".html", ""))));
    }

    private static JsonObject course(Call call) throws Api.Refusal {
        return Catalogue.need(call.store, "courses", "course_id", call.str("course_id"), "课程");
    }

    private static JsonObject url(String name, String url) {
        JsonObject o = new JsonObject();
        o.addProperty(name, url);
        return o;
    }

    private static Object playUrl(Call call) throws Api.Refusal {
        JsonObject c = course(call);
        String id = text(c, "course_id");
        boolean whole = Catalogue.number(c, "price") <= 0 || Catalogue.paid(call.store, Catalogue.uid(call), "course", id);
        return url("play_url", call.store.url("/hls/" + id + (whole ? "" : "-trial") + ".m3u8"));
    }

    private static Object playLog(Call call) throws Api.Refusal {
        String uid = text(call.needUser(), "user_id");
        String id = text(course(call), "course_id");
        long start = call.num("start_time", -1);
        long end = call.num("end_time", -1);
        if (start < 0 || end < start || call.num("play_time", -1) < 0) {
            throw new Api.Refusal("播放记录有误");
        }
        JsonObject log = call.params.deepCopy();
        log.addProperty("user_id", uid);
        Catalogue.list(call.store, "play_logs").add(0, log);
        Set<String> watched = Catalogue.set(call.store, "watched", uid);
        watched.remove(id);
        watched.add(id);
        return log;
    }

    /** action as MyCourseActivity.CourseType's ordinal: 1 learned (newest first), 2 favourites, 4 purchased. */
    private static List<JsonObject> myCourses(Call call) throws Api.Refusal {
        String uid = text(call.needUser(), "user_id");
        int action = call.num("action", 0);
        List<JsonObject> out = new ArrayList<>();
        if (action == LEARNED) {
            List<String> ids = new ArrayList<>(Catalogue.set(call.store, "watched", uid));
            Collections.reverse(ids);
            for (String id : ids) {
                out.add(Catalogue.course(call, id));
            }
            return out;
        }
        if (action != FAVORITE && action != PURCHASED) {
            throw new Api.Refusal("未知的课程类型");
        }
        for (JsonElement e : call.store.list("courses")) {
            JsonObject c = Catalogue.course(call, e.getAsJsonObject());
            if (action == FAVORITE ? c.get("is_collect").getAsInt() == 1 : c.get("is_pay").getAsInt() == 1) {
                c.addProperty("order_sn", orderSn(call.store, uid, "course", text(c, "course_id")));
                out.add(c);
            }
        }
        return out;
    }

    private static String orderSn(Store store, String uid, String kind, String id) {
        for (JsonObject order : store.<List<JsonObject>>state("orders", ArrayList::new)) {
            if (text(order, "user_id").equals(uid) && text(order, "kind").equals(kind) && text(order, "object_id").equals(id)
                    && text(order, "pay_status").equals("1")) {
                return text(order, "order_sn");
            }
        }
        return "";
    }

    /** type as for courses: learned = the specials holding a course the user has played. */
    private static Object mySpecials(Call call) throws Api.Refusal {
        String uid = text(call.needUser(), "user_id");
        int type = call.num("type", 0);
        if (type != LEARNED && type != FAVORITE && type != PURCHASED) {
            throw new Api.Refusal("未知的专题类型");
        }
        Set<String> watched = Catalogue.set(call.store, "watched", uid);
        List<JsonObject> mine = Catalogue.all(call.store, "specials", s -> type == FAVORITE
                ? Catalogue.set(call.store, "special_favourites", text(s, "id")).contains(uid)
                : type == PURCHASED ? Catalogue.paid(call.store, uid, "special", text(s, "id"))
                : !Collections.disjoint(watched, Catalogue.courseIds(s)));
        return Catalogue.specials(call, Catalogue.page(call, mine));
    }

    private static String last(String uri) {
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    /** The key the app's HlsServer answers for this course: 16 hex digits of md5(id + salt). */
    private static String key(String courseId) {
        return StubServer.md5(courseId + "<HLS_KEY_SALT>").substring(8, 24);
    }

    /** /hls/<id>.m3u8, /hls/<id>-trial.m3u8 (first segment only) and /hls/<id>/<n>.ts. */
    private static NanoHTTPD.Response hls(NanoHTTPD.IHTTPSession session, Store store) throws Exception {
        String[] path = session.getUri().substring("/hls/".length()).split("/");
        String id = path[0].replace("-trial.m3u8", "").replace(".m3u8", "");
        JsonObject c = Catalogue.find(store, "courses", "course_id", id);
        if (c == null || path.length > 2) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
        }
        if (path.length == 2) {
            int n = Integer.parseInt(path[1].replace(".ts", ""));
            byte[] ts = segment(id, n);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "video/mp2t", new ByteArrayInputStream(ts), ts.length);
        }
        String[] mmss = text(c, "duration").split(":");
        double each = (Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1])) / (double) SEGMENTS;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(each)
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-KEY:METHOD=AES-128,URI=\"" + store.url("/hlscheck/" + id + ".html") + "\"\n");
        for (int n = 0; n < (path[0].contains("-trial") ? 1 : SEGMENTS); n++) {
            m3u8.append(String.format("#EXTINF:%.3f,\n", each)).append(store.url("/hls/" + id + "/" + n + ".ts")).append('\n');
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/vnd.apple.mpegurl", m3u8.toString());
    }

    /** Eight MPEG-TS null packets (the course and segment in their payload), AES-128-CBC with the sequence number as IV. */
    private static byte[] segment(String id, int n) throws Exception {
        ByteBuffer ts = ByteBuffer.allocate(8 * 188);
        for (int p = 0; p < 8; p++) {
            byte[] payload = new byte[184];
            Arrays.fill(payload, (byte) 0xff);
            byte[] label = (id + "/" + n + "/" + p).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(label, 0, payload, 0, label.length);
            ts.put(new byte[]{0x47, 0x1f, (byte) 0xff, (byte) (0x10 | p)}).put(payload);
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(id).getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(ByteBuffer.allocate(16).putLong(8, n).array()));
        return aes.doFinal(ts.array());
    }
}
