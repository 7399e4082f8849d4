package com.quavedor.microlesson.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Returns null for an empty or malformed text, so callers null-check the result.
     */
    public static <T> T json2Bean(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException | IllegalStateException e) {
            MLog.w("JsonUtil", "Cannot parse " + cls.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
