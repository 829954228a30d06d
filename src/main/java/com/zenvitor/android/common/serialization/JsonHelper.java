/*
 * Readers walk a JSONArray by index or a JSONObject by its keys. They pass each usable value to a
 * creator from JsonEntry or collect it directly. Writers go the other way through wrap, which
 * recurses so that nested entries, maps, collections and arrays all become JSON values.
 * JsonEntry.getList, getStringList and put route through here. Many public methods are alternate
 * names that delegate to one implementation, so behaviour changes belong in the one they call.
 */
package com.zenvitor.android.common.serialization;

import android.util.SparseArray;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between org.json values and lists, maps and entries. A null source gives an empty
 * result; elements that are not objects, or that a creator rejects, are skipped.
 */
public final class JsonHelper {

    /**
     * Anything that writes itself as a JSON object.
     */
    public interface IJson {
        /**
         * wrap turns a JSONException from here into an IllegalStateException.
         */
        JSONObject toJObject() throws JSONException;
    }

    private JsonHelper() {
    }

    // ---- lists ----

    public static <T> List<T> parseList(JSONArray array, JsonEntry.IListCreator<T> creator) {
        List<T> result = creator.createList();
        // Only this builder replaces a null container from its creator; the map and sparse
        // builders return whatever the creator gives.
        if (result == null)
            result = new ArrayList<>();
        if (array == null)
            return result;
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects are skipped but the index still advances, so [{..}, 5,
            // {..}] hands over keys "0" and "2".
            JSONObject item = array.optJSONObject(i);
            if (item == null)
                continue;
            // Goes through parseItem, which by default calls createItem.
            T t = creator.parseItem(String.valueOf(i), item);
            // A creator returns null to drop an item.
            if (t != null)
                result.add(t);
        }
        return result;
    }

    public static <T> List<T> toList(JSONArray array, JsonEntry.IListCreator<T> creator) {
        return parseList(array, creator);
    }

    public static List<String> toStringList(JSONArray array) {
        List<String> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // JSON null is dropped and other values become text: [1, null, "a"] gives ["1",
                // "a"].
                if (!array.isNull(i))
                    result.add(array.optString(i));
            }
        }
        return result;
    }

    public static List<String> parseStringList(JSONArray array) {
        return toStringList(array);
    }

    public static Collection<String> toStrings(JSONArray array) {
        return toStringList(array);
    }

    public static String[] toStringArray(JSONArray array) {
        List<String> list = toStringList(array);
        return list.toArray(new String[list.size()]);
    }

    public static List<Integer> toIntegerList(JSONArray array) {
        List<Integer> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                result.add(array.optInt(i));
        }
        return result;
    }

    public static int[] toIntArray(JSONArray array) {
        List<Integer> list = toIntegerList(array);
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = list.get(i);
        return result;
    }

    public static <T> SparseArray<T> toSparseArray(JSONArray array, JsonEntry.ISparseCreator<T> creator) {
        SparseArray<T> result = creator.create();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // The creator picks the index under which the item is stored.
                if (item != null)
                    creator.add(result, item);
            }
        }
        return result;
    }

    // ---- maps ----

    public static <V> Map<String, V> parseMap(JSONObject object, JsonEntry.IMapCreator<String, V> creator) {
        Map<String, V> result = creator.createMap();
        if (object == null)
            return result;
        // Keys come in the JSONObject's own iteration order.
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values that are not objects are skipped.
            JSONObject item = object.optJSONObject(key);
            if (item != null)
                creator.addEntry(result, key, item);
        }
        return result;
    }

    public static <V> Map<String, V> toMap(JSONObject object, JsonEntry.IMapCreator<String, V> creator) {
        return parseMap(object, creator);
    }

    /**
     * Array elements are handed over with their index as the key.
     */
    public static <V> Map<Integer, V> toMap(JSONArray array, JsonEntry.IMapCreator<Integer, V> creator) {
        Map<Integer, V> result = creator.createMap();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null)
                    creator.addEntry(result, i, item);
            }
        }
        return result;
    }

    public static <V> Map<String, List<V>> parseArrayMap(JSONObject object, JsonEntry.IMapArrayCreator<String, V> creator) {
        Map<String, List<V>> result = creator.createArrayMap();
        if (object == null)
            return result;
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray item = object.optJSONArray(key);
            // Only array values reach the creator.
            if (item != null)
                creator.addArrayEntry(result, key, item);
        }
        return result;
    }

    public static Map<String, String> parseStringMap(JSONObject object) {
        Map<String, String> result = new HashMap<>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // JSON null is dropped; numbers and booleans become their text.
                if (!object.isNull(key))
                    result.put(key, object.optString(key));
            }
        }
        return result;
    }

    public static Map<String, Integer> toIntMap(JSONObject object) {
        Map<String, Integer> result = new HashMap<>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // No null or type check: {"a":"x"} or {"a":null} map a to 0.
                result.put(key, object.optInt(key));
            }
        }
        return result;
    }

    public static Map<String, Integer> parseIntMap(JSONObject object) {
        return toIntMap(object);
    }

    /**
     * An empty string gives the creator's empty instance, and so does text it cannot parse.
     */
    public static <T> T fromJson(String data, JsonEntry.IInstanceCreator<T> creator) {
        // Null text is treated like the empty string.
        if (data == null || data.length() == 0)
            return creator.createEmpty();
        try {
            return creator.createInstance(data);
        } catch (JSONException e) {
            return creator.createEmpty();
        }
    }

    // ---- writing ----

    public static JSONObject toJson(Map<?, ?> map) {
        JSONObject result = new JSONObject();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                try {
                    // Keys pass through String.valueOf, so 5 becomes "5" and a null key "null";
                    // two keys with the same text leave the later value.
                    result.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                } catch (JSONException e) {
                    // For example a NaN or infinite number; the exception becomes unchecked.
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return result;
    }

    public static JSONArray toJson(Collection<?> items) {
        return toJsonArray(items);
    }

    public static JSONArray toJsonArray(Collection<?> items) {
        JSONArray result = new JSONArray();
        if (items != null) {
            for (Object item : items)
                result.put(wrap(item));
        }
        return result;
    }

    public static JSONArray toJsonArray(Object... items) {
        JSONArray result = new JSONArray();
        if (items != null) {
            for (Object item : items)
                result.put(wrap(item));
        }
        return result;
    }

    public static JSONArray toJSONArray(Collection<?> items) {
        return toJsonArray(items);
    }

    // ---- one value in a JSON array ----

    public static JSONArray wrapValue(IJson value) {
        // A single IJson resolves to the varargs overload, so the result is a one-element array
        // holding its object.
        return toJsonArray(value);
    }

    public static JSONArray wrapEntry(IJson entry) {
        return toJsonArray(entry);
    }

    public static JSONArray wrapString(String value) {
        // Also resolved to varargs: the string becomes the one element.
        return toJsonArray(value);
    }

    public static JSONArray wrapStrings(Collection<String> values) {
        // A collection resolves to the Collection overload, so each string becomes its own element
        // rather than the collection nested as one.
        return toJsonArray(values);
    }

    public static JSONArray wrapCollection(Collection<? extends IJson> values) {
        // Likewise one element per entry, each written as its object.
        return toJsonArray(values);
    }

    /**
     * The JSON form of a value: entries as their object, maps and collections and arrays as
     * JSON objects and arrays, anything else as it is.
     */
    static Object wrap(Object value) {
        // Checked first, so an entry is written as its object even if it also is a map or
        // collection.
        if (value instanceof IJson) {
            try {
                return ((IJson) value).toJObject();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        if (value instanceof Map)
            return toJson((Map<?, ?>) value);
        if (value instanceof Collection)
            return toJsonArray((Collection<?>) value);
        if (value != null && value.getClass().isArray()) {
            JSONArray result = new JSONArray();
            // Reflection covers primitive arrays as well: new int[]{1, 2} becomes [1, 2], with
            // Array.get boxing each element.
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++)
                result.put(wrap(Array.get(value, i)));
            return result;
        }
        // Anything else, such as strings, numbers, booleans, null or a JSONObject, passes
        // unchanged.
        return value;
    }
}
