package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app's API server: asks to teachers (http.bean.Invitation) and their replies,
 * the subjects an ask may name (seed "ask_subjects"), and the upload endpoint that stands in for
 * the Qiniu cloud: POST /upload with the form fields "file", "key" and a "token" this server issued
 * through get_resource_upload_token; the file is then served under /files/<key>. An ask's type is
 * its InvitationHistoryFragment.AskingType ordinal, the app's do_invite type plus one.
 */
final class AskApis {
    private static final int OPEN = 0;
    private static final int CLOSED = 1;

    private AskApis() {
    }

    static void register(StubServer server) {
        server.add("get_resource_upload_token", AskApis::uploadToken);
        server.add("get_invitation_subject_list", call -> call.store.list("ask_subjects"));
        server.add("do_invite", AskApis::invite);
        server.add("get_student_asking_history", AskApis::history);
        server.add("get_asking_detail", call -> ask(call, call.str("asking_id")));
        server.add("get_reply_list", call -> OneOnOneApis.page(replies(call), call));
        server.add("do_adopt_asking", AskApis::adopt);
        server.add("answer_asking", AskApis::answer);
        server.addPage("/upload", AskApis::upload);
    }

    /** The asks in posting order, each with its replies under "replies". */
    static List<JsonObject> asks(Store store) {
        return store.state("asks", () -> store.copies("asks"));
    }

    private static Set<String> uploadTokens(Store store) {
        return store.state("upload_tokens", HashSet::new);
    }

    private static Object uploadToken(Call call) throws Api.Refusal {
        call.needUser();
        String token = UUID.randomUUID().toString().replace("-", "");
        uploadTokens(call.store).add(token);
        return token;
    }

    private static NanoHTTPD.Response upload(NanoHTTPD.IHTTPSession session, Store store) throws Exception {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        String token = formText(session, files, "token");
        String key = formText(session, files, "key");
        String file = files.get("file");
        if (token == null || !uploadTokens(store).contains(token)) {
            return json(NanoHTTPD.Response.Status.UNAUTHORIZED, "{\"error\":\"bad token\"}");
        }
        if (key == null || key.isEmpty() || file == null) {
            return json(NanoHTTPD.Response.Status.BAD_REQUEST, "{\"error\":\"key and file are required\"}");
        }
        byte[] bytes = Files.readAllBytes(Paths.get(file));
        store.files.put(key, bytes);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        // The "hash" here is the file's MD5 written as 32 hex digits, unlike Qiniu, whose upload
        // answer gives its own etag of the file as a URL-safe Base64 string.
        answer.addProperty("hash", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))));
        return json(NanoHTTPD.Response.Status.OK, answer.toString());
    }

    /** A text field of a multipart form; NanoHTTPD keeps one sent with a Content-Type as a file. */
    private static String formText(NanoHTTPD.IHTTPSession session, Map<String, String> files, String name) throws Exception {
        List<String> values = session.getParameters().get(name);
        String value = values == null || values.isEmpty() ? null : values.get(0);
        if (value == null && files.containsKey(name)) {
            value = new String(Files.readAllBytes(Paths.get(files.remove(name))), StandardCharsets.UTF_8);
        }
        return value;
    }

    private static NanoHTTPD.Response json(NanoHTTPD.Response.Status status, String body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json", body);
    }

    /** An uploaded key as the URL it is served at, "" for none. */
    private static String fileUrl(Store store, String key) {
        return key.isEmpty() ? "" : store.url("/files/" + key);
    }

    private static JsonObject audio(Call call) {
        if (call.str("audio").isEmpty()) {
            return null;
        }
        JsonObject audio = new JsonObject();
        audio.addProperty("url", fileUrl(call.store, call.str("audio")));
        audio.addProperty("duration", call.num("audio_duration", 0) + "\"");
        return audio;
    }

    private static void requireContent(Call call) throws Api.Refusal {
        if (call.str("picture").isEmpty() && call.str("audio").isEmpty() && call.str("text").isEmpty()) {
            throw new Api.Refusal("内容不能为空");
        }
    }

    private static Object invite(Call call) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        requireContent(call);
        String teacherId = call.str("teacher");
        JsonObject subject = subject(call.store, call.str("category"));
        if (teacherId.isEmpty() && subject == null) {
            throw new Api.Refusal("请选择学科");
        }
        JsonObject ask = new JsonObject();
        List<JsonObject> asks = asks(call.store);
        String id = String.valueOf(asks.size() + 1);
        ask.addProperty("id", id);
        ask.addProperty("asking_id", id);
        ask.addProperty("student", uid);
        ask.addProperty("type", Math.min(Math.max(call.num("type", 0), 0), 2) + 1);
        ask.addProperty("status", OPEN);
        ask.addProperty("text", call.str("text"));
        ask.addProperty("picture", fileUrl(call.store, call.str("picture")));
        ask.add("audio", audio(call));
        ask.addProperty("create_time", OneOnOneApis.now());
        ask.addProperty("update_time", OneOnOneApis.now());
        if (!teacherId.isEmpty()) {
            JsonObject teacher = OneOnOneApis.teacher(call.store, teacherId);
            if (teacher == null) {
                throw new Api.Refusal("老师不存在");
            }
            JsonObject ref = new JsonObject();
            ref.addProperty("teacher_id", teacherId);
            ref.addProperty("avatar", OneOnOneApis.text(teacher, "avatar"));
            ask.add("teacher", ref);
        }
        if (subject != null) {
            JsonObject ref = new JsonObject();
            ref.addProperty("subject_id", OneOnOneApis.text(subject, "id"));
            ref.addProperty("subject_cover", OneOnOneApis.text(subject, "cover"));
            ask.add("subject", ref);
        }
        ask.add("replies", new JsonArray());
        asks.add(ask);
        call.message = teacherId.isEmpty() ? "约讲已发布" : "约讲已发送给老师";
        return view(ask);
    }

    /** A child subject of the seed's ask_subjects, or null. */
    private static JsonObject subject(Store store, String id) {
        for (JsonElement parent : store.list("ask_subjects")) {
            for (JsonElement child : parent.getAsJsonObject().getAsJsonArray("_child")) {
                if (OneOnOneApis.text(child.getAsJsonObject(), "id").equals(id)) {
                    return child.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The ask without its replies. */
    private static JsonObject view(JsonObject ask) {
        JsonObject v = ask.deepCopy();
        v.remove("replies");
        return v;
    }

    private static Object history(Call call) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject ask : asks(call.store)) {
            if (OneOnOneApis.text(ask, "student").equals(uid)) {
                mine.add(view(ask));
            }
        }
        // latest activity first
        mine.sort(Comparator.comparing((JsonObject a) -> OneOnOneApis.text(a, "update_time"))
                .thenComparing(a -> Integer.parseInt(OneOnOneApis.text(a, "id"))).reversed());
        return OneOnOneApis.page(mine, call);
    }

    private static JsonObject find(Call call, String id) throws Api.Refusal {
        for (JsonObject ask : asks(call.store)) {
            if (OneOnOneApis.text(ask, "id").equals(id)) {
                return ask;
            }
        }
        throw new Api.Refusal("约讲不存在");
    }

    private static JsonObject ask(Call call, String id) throws Api.Refusal {
        call.needUser();
        return view(find(call, id));
    }

    private static List<JsonElement> replies(Call call) throws Api.Refusal {
        call.needUser();
        List<JsonElement> out = new ArrayList<>();
        find(call, call.str("asking_id")).getAsJsonArray("replies").forEach(out::add);
        return out;
    }

    private static Object adopt(Call call) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        JsonObject ask = find(call, call.str("asking_id"));
        if (!OneOnOneApis.text(ask, "student").equals(uid)) {
            throw new Api.Refusal("只能采纳自己约讲的回复");
        }
        if (ask.get("status").getAsInt() != OPEN) {
            throw new Api.Refusal("该约讲已采纳过回复");
        }
        for (JsonElement e : ask.getAsJsonArray("replies")) {
            JsonObject reply = e.getAsJsonObject();
            if (OneOnOneApis.text(reply, "id").equals(call.str("reply_id"))) {
                reply.addProperty("is_adopted", 1);
                ask.addProperty("status", CLOSED);
                ask.addProperty("update_time", OneOnOneApis.now());
                call.message = "采纳成功";
                return reply;
            }
        }
        throw new Api.Refusal("回复不存在");
    }

    /** A teacher answers an ask; the asker may add to it too. */
    private static Object answer(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        String uid = OneOnOneApis.uid(user);
        JsonObject ask = find(call, call.str("id"));
        JsonObject teacher = OneOnOneApis.teacher(call.store, uid);
        if (teacher == null && !OneOnOneApis.text(ask, "student").equals(uid)) {
            throw new Api.Refusal("只有老师可以回答");
        }
        if (ask.get("status").getAsInt() != OPEN) {
            throw new Api.Refusal("该约讲已结束");
        }
        requireContent(call);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", ask.get("id").getAsString() + "-" + (ask.getAsJsonArray("replies").size() + 1));
        reply.addProperty("asking_id", ask.get("id").getAsString());
        reply.addProperty("text", call.str("text"));
        reply.addProperty("picture", fileUrl(call.store, call.str("picture")));
        reply.add("audio", audio(call));
        reply.addProperty("create_time", OneOnOneApis.now());
        reply.addProperty("is_adopted", 0);
        JsonObject who = new JsonObject();
        who.addProperty("user_id", uid);
        who.addProperty("nickname", OneOnOneApis.text(teacher != null ? teacher : user, "nickname"));
        who.addProperty("avatar", OneOnOneApis.text(teacher != null ? teacher : user, "avatar"));
        who.addProperty("is_teacher", teacher != null ? 1 : 0);
        reply.add("user", who);
        ask.getAsJsonArray("replies").add(reply);
        ask.addProperty("update_time", OneOnOneApis.now());
        if (teacher != null) {
            MessageApis.send(call.store, OneOnOneApis.text(ask, "student"), uid, MessageApis.ASKING_REPLY, "约讲回复",
                    OneOnOneApis.text(teacher, "nickname") + "老师回复了你的约讲", ask.get("id").getAsString());
        }
        call.message = "回答成功";
        return reply;
    }
}
