package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app's API server (http/Constants' SEVER_URL), listening on 127.0.0.1 only.
 * Speaks the protocol as Constants builds it: POST <base>/app/<api> with the fields as a form
 * (multipart for uploads) or GET <base>/app/<api>/appId/../ts/../sign/../params/<JSON>/token/.. ;
 * checks the sign; answers {"code":1,"message":..,"data":..} or a refusal with another code.
 * Files the data points at are served under <base>/files/<name> (Store.files, or a generated
 * one-colour PNG for any other *.png name).
 *
 * To add an area: write stubserver/XxxApis.java with
 *     static void register(StubServer server) { server.add("api_name", call -> ...); }
 * and add one line "XxxApis.register(this);" in the constructor below. An Api returns the answer's
 * data (any object Gson writes) or throws Api.Refusal; it reads call.str/num(param), the account
 * with call.needUser(), catalogue data from call.store.seed (stubs/resources/stubserver/seed.json,
 * add your keys there) and keeps run-time state in call.store.state("name", ArrayList::new) etc.
 */
public class StubServer extends NanoHTTPD {
    private static final String[] FIELDS = {"appId", "ts", "sign", "params", "token", "app_version",
            "platform", "app_channel", "user_id", "device_id"};
    private static StubServer shared;

    private final Map<String, Api> apis = new HashMap<>();
    /** Reverse order: a longer prefix is tried before a shorter one it starts with. */
    private final Map<String, Page> pages = new TreeMap<>(Comparator.reverseOrder());
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    public Store store;

    public StubServer(int port) {
        super("127.0.0.1", port);
        AccountApis.register(this);
        OneOnOneApis.register(this);
        LiveApis.register(this);
        AskApis.register(this);
        PayApis.register(this);
        ExerciseApis.register(this);
        MessageApis.register(this);
        HomeApis.register(this);
        WelfareApis.register(this);
        SubjectApis.register(this);
        CourseApis.register(this);
        SpecialApis.register(this);
        TeacherApis.register(this);
        VideoApis.register(this);
        MeApis.register(this);
    }

    /** The one server of this JVM, started on a free port on first use. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer(0);
            shared.start();
        }
        return shared;
    }

    public void add(String api, Api handler) {
        apis.put(api, handler);
    }

    /** Answers a plain path outside /app/ and /files/ (H5 pages, uploads); runs with the store locked. */
    public interface Page {
        Response serve(IHTTPSession session, Store store) throws Exception;
    }

    /** Serves the paths that start with prefix. */
    public void addPage(String prefix, Page page) {
        pages.put(prefix, page);
    }

    private Response page(Page page, IHTTPSession session) {
        try {
            synchronized (store) {
                return page.serve(session, store);
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Bad request: " + e);
        }
    }

    @Override
    public void start(int timeout, boolean daemon) throws IOException {
        super.start(timeout, daemon);
        store = new Store("http://127.0.0.1:" + getListeningPort());
    }

    /** Base URL, e.g. http://127.0.0.1:40123; the app's server URL is <base>/app/. */
    public String base() {
        return store.base;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (uri.startsWith("/files/")) {
            return file(uri.substring("/files/".length()));
        }
        for (Map.Entry<String, Page> page : pages.entrySet()) {
            if (uri.startsWith(page.getKey())) {
                return page(page.getValue(), session);
            }
        }
        if (!uri.startsWith("/app/")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        Map<String, String> fields = new HashMap<>();
        Map<String, String> files = new HashMap<>();
        String api = uri.substring("/app/".length());
        try {
            if (Method.POST == session.getMethod()) {
                session.parseBody(files);
                for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                    String value = e.getValue().get(0);
                    // NanoHTTPD keeps a multipart text part that has a Content-Type (loopj's do) as a file
                    if (value == null && files.containsKey(e.getKey())) {
                        value = new String(Files.readAllBytes(Paths.get(files.remove(e.getKey()))), StandardCharsets.UTF_8);
                    }
                    fields.put(e.getKey(), value);
                }
            } else {
                api = parsePath(api, fields);
            }
        } catch (IOException | ResponseException | RuntimeException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Bad request: " + e);
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", answer(api, fields, files));
    }

    /** "<api>/appId/<v>/ts/<v>/.../device_id/<v>" (already percent-decoded) into its fields. */
    private static String parsePath(String path, Map<String, String> fields) {
        int pos = path.indexOf("/appId/");
        String api = path.substring(0, pos);
        for (int i = 0; i < FIELDS.length; i++) {
            int start = pos + FIELDS[i].length() + 2;
            String next = i + 1 < FIELDS.length ? "/" + FIELDS[i + 1] + "/" : null;
            // the params JSON may hold slashes: it runs to the last "/token/"
            int end = next == null ? path.length() : i == 3 ? path.lastIndexOf(next) : path.indexOf(next, start);
            fields.put(FIELDS[i], path.substring(start, end));
            pos = end;
        }
        return api;
    }

    private String answer(String api, Map<String, String> fields, Map<String, String> files) {
        JsonObject out = new JsonObject();
        JsonElement data = null;
        synchronized (store) {
            try {
                if (!signed(fields)) {
                    throw new Api.Refusal(Api.Refusal.BAD_SIGN, "签名错误");
                }
                Api handler = apis.get(api);
                if (handler == null) {
                    System.err.println("StubServer: no API named " + api);
                    throw new Api.Refusal(Api.Refusal.UNKNOWN_API, "未知接口: " + api);
                }
                JsonElement params = JsonParser.parseString(fields.get("params"));
                if (!params.isJsonObject()) {
                    throw new Api.Refusal("参数错误");
                }
                Call call = new Call(api, fields, params.getAsJsonObject(), files, store);
                data = gson.toJsonTree(handler.handle(call));
                out.addProperty("code", 1);
                out.addProperty("message", call.message);
            } catch (Api.Refusal r) {
                out.addProperty("code", r.code);
                out.addProperty("message", r.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                out.addProperty("code", Api.Refusal.REFUSED);
                out.addProperty("message", "服务器错误: " + e);
            }
        }
        out.add("data", data);
        return gson.toJson(out);
    }

    /** sign = md5(appId + accessKey + ts + md5(params)), the access key being the seed's for appId. */
    private boolean signed(Map<String, String> fields) {
        JsonElement key = store.seed.getAsJsonObject("apps").get(String.valueOf(fields.get("appId")));
        String params = fields.get("params");
        String sign = fields.get("sign");
        return key != null && params != null && sign != null
                && sign.equalsIgnoreCase(md5(fields.get("appId") + key.getAsString() + fields.get("ts") + md5(params)));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Response file(String name) {
        byte[] bytes = store.files.get(name);
        if (bytes == null && name.endsWith(".png")) {
            bytes = png(name);
        }
        if (bytes == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(name), new ByteArrayInputStream(bytes), bytes.length);
    }

    /** A 16x16 PNG of one colour picked from the name, so different pictures look different. */
    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
