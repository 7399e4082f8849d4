package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Stand-in for the app's API server: one request as an Api sees it. The fields are the protocol's
 * (appId, ts, sign, params, token, app_version, platform, app_channel, user_id, device_id), params
 * is the parsed business JSON, user the account the token belongs to (null if none).
 */
public class Call {
    public final String api;
    public final Map<String, String> fields;
    public final JsonObject params;
    public final String token;
    public final JsonObject user;
    public final Store store;
    /** Multipart uploads: form field name to the temporary file that holds it (during the call). */
    final Map<String, String> files;
    /** The answer's "message"; an Api may change it. */
    public String message = "OK";

    Call(String api, Map<String, String> fields, JsonObject params, Map<String, String> files, Store store) {
        this.api = api;
        this.fields = fields;
        this.params = params;
        this.files = files;
        this.store = store;
        this.token = fields.get("token");
        this.user = store.userByToken(token);
    }

    /** A param as text, "" when absent or null. */
    public String str(String name) {
        JsonElement e = params.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A param as a number, def when absent or not a number. */
    public int num(String name, int def) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The caller's account; refuses the call when the token belongs to nobody. */
    public JsonObject needUser() throws Api.Refusal {
        if (user == null) {
            throw new Api.Refusal(Api.Refusal.NOT_LOGGED_IN, "请先登录");
        }
        return user;
    }

    /** The bytes of an uploaded file part, null when the request has none under that name. */
    public byte[] file(String name) {
        String path = files.get(name);
        try {
            return path == null ? null : Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
