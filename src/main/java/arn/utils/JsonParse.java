package arn.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Server replies to beans. Null or malformed text gives null, which the callers check for.
 */
public class JsonParse {
    private static final Gson gson = new Gson();

    public static <V> V parse(String json, Class<V> clazz) {
        return parse(json, (Type) clazz);
    }

    public static <V> V parse(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * As parse, except that a String target gets the reply text itself: listeners typed on String
     * want the raw body, which is usually a JSON object Gson would not turn into a String.
     */
    @SuppressWarnings("unchecked")
    public static <V> V parseObjFromType(String json, Type type) {
        if (type == String.class) {
            return (V) json;
        }
        return parse(json, type);
    }
}
