package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Stand-in for the app's API server: its data. The seed (stubserver/seed.json, "${base}" replaced
 * by the server's base URL) holds the catalogue; everything else is made by the calls at run time.
 * Calls run one at a time (StubServer locks the store), so an Api may change it freely.
 */
public class Store {
    public final String base;
    public final JsonObject seed;
    public final List<JsonObject> users = new ArrayList<>();
    /** token to user_id */
    public final Map<String, String> tokens = new HashMap<>();
    /** mobile to the last SMS code issued for it */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** served under <base>/files/<name> */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Object> areas = new HashMap<>();
    private int nextId = 1000;

    Store(String base) throws IOException {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            seed = JsonParser.parseString(out.toString("UTF-8").replace("${base}", base)).getAsJsonObject();
        }
        for (JsonElement u : list("users")) {
            JsonObject user = u.getAsJsonObject();
            nextId = Math.max(nextId, Integer.parseInt(user.get("user_id").getAsString()) + 1);
            newUser(user);
        }
    }

    /** A seed array's objects, copied to start a run-time area with (the demo account's earlier asks, messages). */
    public List<JsonObject> copies(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(key)) {
            out.add(e.getAsJsonObject().deepCopy());
        }
        return out;
    }

    /** A seed array, empty when the seed has none under that key. */
    public JsonArray list(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** An area's own run-time state, made by init on first use (e.g. follows, orders). */
    @SuppressWarnings("unchecked")
    public synchronized <T> T state(String name, Supplier<T> init) {
        Object value = areas.get(name);
        if (value == null) {
            areas.put(name, value = init.get());
        }
        return (T) value;
    }

    /** The user whose field equals value (as text), or null. */
    public JsonObject user(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject u : users) {
            JsonElement e = u.get(field);
            if (e != null && e.isJsonPrimitive() && value.equals(e.getAsString())) {
                return u;
            }
        }
        return null;
    }

    public JsonObject userByToken(String token) {
        return token == null ? null : user("user_id", tokens.get(token));
    }

    /** A new account: the seed's user_defaults, then the given fields; a fresh user_id unless given. */
    public JsonObject newUser(JsonObject fields) {
        JsonObject user = seed.getAsJsonObject("user_defaults").deepCopy();
        if (!fields.has("user_id")) {
            user.addProperty("user_id", String.valueOf(nextId++));
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            user.add(e.getKey(), e.getValue());
        }
        users.add(user);
        return user;
    }

    /** Issues a new token for the user. */
    public String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("user_id").getAsString());
        return token;
    }

    /** The user as the app reads it (http.bean.UserInfo, id as "uid"): no password, with the caller's token. */
    public JsonObject view(JsonObject user, String token) {
        JsonObject v = user.deepCopy();
        v.remove("password");
        v.add("uid", user.get("user_id"));
        v.addProperty("token", token);
        return v;
    }

    public String url(String path) {
        return base + path;
    }
}
