/*
 * Converts objects to and from JSON through one shared Gson instance, which leaves out every field
 * carrying Jackson's @JsonIgnore annotation. All parsing goes through fromJson, which turns Gson
 * parse failures into null, and toJsonMap flattens an object's top-level fields into string
 * values.
 */
package com.talrizo.core.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.codehaus.jackson.annotate.JsonIgnore;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON on Gson. Fields marked @JsonIgnore stay out of the JSON.
 */
public class JsonUtils {

    static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Only the Jackson annotation is checked, and the field is skipped both when writing
            // JSON and when parsing it.
            return f.getAnnotation(JsonIgnore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /** Null for null or malformed JSON. */
    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> clazz) {
        // TypeToken builds the type List<clazz> at runtime, so the elements parse as clazz rather
        // than as Gson's default maps.
        return fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The object's top-level fields as strings; nested objects and arrays stay JSON text. */
    public static Map<String, String> toJsonMap(Object object) {
        Map<String, String> map = new HashMap<String, String>();
        JsonElement tree = gson.toJsonTree(object);
        // A tree that is a primitive, an array or null gives an empty map.
        if (tree instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> e : ((JsonObject) tree).entrySet()) {
                JsonElement v = e.getValue();
                // A primitive becomes its string form, so 3 gives "3" and true gives "true"; a
                // JSON null becomes null, and objects and arrays keep their JSON text.
                map.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? null : v.toString());
            }
        }
        return map;
    }
}
