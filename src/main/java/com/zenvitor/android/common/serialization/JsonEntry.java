/*
 * Keeps all values in one JSONObject that each getter reads and put writes directly; toJObject,
 * toJson and toString all expose that same object. Most accessors are alternate names delegating
 * to getString, getInt, getJObject or getArray, so a change to those reaches all of them. The
 * nested creator interfaces are what JsonHelper calls to build lists, maps and sparse arrays from
 * this object's arrays and objects.
 */
package com.zenvitor.android.common.serialization;

import android.util.SparseArray;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON-backed entities: the values live in one JSONObject that is read on demand and
 * written back as it is. Getters return null (objects) or the given default when a key is missing.
 */
public class JsonEntry implements JsonHelper.IJson {

    /**
     * Never null: every constructor and setJObject put an empty object in place of null.
     */
    private JSONObject _members;

    public JsonEntry() {
        _members = new JSONObject();
    }

    public JsonEntry(JSONObject members) {
        _members = members != null ? members : new JSONObject();
    }

    public JsonEntry(String json) throws JSONException {
        // Null or empty text gives an empty entry; malformed text throws JSONException from the
        // constructor.
        _members = json == null || json.length() == 0 ? new JSONObject() : new JSONObject(json);
    }

    // ---- creators used by JsonHelper ----

    /**
     * Makes the list and its items: createList and createItem; newList, create and createEntry are
     * other names for them.
     */
    public interface IListCreator<T> {
        List<T> createList();

        /**
         * When called from JsonHelper.parseList, the key is the element's index as text, such as
         * "0".
         */
        T createItem(String key, JSONObject json);

        default List<T> newList() {
            return createList();
        }

        default T create(String key, JSONObject json) {
            return createItem(key, json);
        }

        default T createEntry(String key, JSONObject json) {
            return createItem(key, json);
        }

        /**
         * This is the name JsonHelper.parseList calls, so overriding it alone changes list parsing
         * without touching createItem.
         */
        default T parseItem(String key, JSONObject json) {
            return createItem(key, json);
        }
    }

    public interface IMapCreator<K, V> {
        Map<K, V> createMap();

        /**
         * The creator decides whether and how to store each entry; parseMap hands over only values
         * that are objects.
         */
        void addEntry(Map<K, V> map, K key, JSONObject json);
    }

    public interface IMapArrayCreator<K, V> {
        Map<K, List<V>> createArrayMap();

        void addArrayEntry(Map<K, List<V>> map, K key, JSONArray json);
    }

    public interface ISparseCreator<T> {
        SparseArray<T> create();

        void add(SparseArray<T> array, JSONObject json);
    }

    public interface IInstanceCreator<T> {
        T createInstance(String data) throws JSONException;

        /**
         * JsonHelper.fromJson uses this for empty or unparsable text.
         */
        T createEmpty();
    }

    // ---- state ----

    public boolean has(String key) {
        // A key holding JSON null counts as missing, so {"a":null} makes the typed getters return
        // their defaults.
        return _members.has(key) && !_members.isNull(key);
    }

    /**
     * Replaces all the values with those of the object.
     */
    protected void setJObject(JSONObject members) {
        _members = members != null ? members : new JSONObject();
    }

    public Object remove(String key) {
        return _members.remove(key);
    }

    public int size() {
        // Counts every key, including those holding JSON null, which has treats as missing.
        return _members.length();
    }

    @Override
    public JSONObject toJObject() {
        // The live object, not a copy: changes made through it change the entry.
        return _members;
    }

    public JSONObject toJson() {
        return _members;
    }

    @Override
    public String toString() {
        return toJObject().toString();
    }

    // ---- strings ----

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        // optString turns other values into text, so a stored 5 reads as "5".
        return has(key) ? _members.optString(key, defaultValue) : defaultValue;
    }

    public String optString(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public String readString(String key) {
        return getString(key);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public String getStringValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public String getOptionalString(String key) {
        return getString(key);
    }

    public List<String> getStringList(String key) {
        return JsonHelper.toStringList(getArray(key));
    }

    // ---- numbers ----

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        // optInt coerces: 3.9 reads as 3 and "12" as 12, while text that is not a number gives the
        // default.
        return has(key) ? _members.optInt(key, defaultValue) : defaultValue;
    }

    public int optInt(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public int readInt(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    /**
     * Null when the key is missing or does not hold a number.
     */
    public Integer getInteger(String key) {
        if (!has(key))
            return null;
        try {
            // getInt coerces like optInt, so "7" gives 7 and 2.5 gives 2; only a non-numeric value
            // throws.
            return _members.getInt(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public long getLong(String key, long defaultValue) {
        return has(key) ? _members.optLong(key, defaultValue) : defaultValue;
    }

    public long optLong(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    public double getDouble(String key) {
        return has(key) ? _members.optDouble(key, 0d) : 0d;
    }

    public float getFloat(String key, float defaultValue) {
        // Read as a double and narrowed, so precision beyond float is lost.
        return has(key) ? (float) _members.optDouble(key, defaultValue) : defaultValue;
    }

    public boolean getBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        // optBoolean also accepts the strings "true" and "false" in any case; anything else gives
        // the default.
        return has(key) ? _members.optBoolean(key, defaultValue) : defaultValue;
    }

    // ---- objects and arrays ----

    public JSONObject getJObject(String key) {
        // No has check needed: optJSONObject already gives null for a missing key, JSON null or a
        // value that is not an object.
        return _members.optJSONObject(key);
    }

    public JSONObject getJsonObject(String key) {
        return getJObject(key);
    }

    public JSONObject getJSONObject(String key) {
        return getJObject(key);
    }

    public JSONObject getObject(String key) {
        return getJObject(key);
    }

    public JSONObject optJSONObject(String key) {
        return getJObject(key);
    }

    public JSONObject findJsonObject(String key) {
        return getJObject(key);
    }

    public JSONArray getArray(String key) {
        // Likewise null for a missing key or a value that is not an array.
        return _members.optJSONArray(key);
    }

    public JSONArray getJArray(String key) {
        return getArray(key);
    }

    public JSONArray getJsonArray(String key) {
        return getArray(key);
    }

    public JSONArray getJSONArray(String key) {
        return getArray(key);
    }

    public JSONArray optArray(String key) {
        return getArray(key);
    }

    public JSONArray getCollection(String key) {
        return getArray(key);
    }

    public <T> List<T> getList(String key, IListCreator<T> creator) {
        // A missing key gives the creator's list with nothing in it.
        return JsonHelper.parseList(getArray(key), creator);
    }

    // ---- writing ----

    /**
     * Stores the value under the key; a null value removes the key. Entries, collections and maps
     * are stored as their JSON form.
     */
    public JsonEntry put(String key, Object value) {
        try {
            _members.put(key, JsonHelper.wrap(value));
        } catch (JSONException e) {
            // A JSONException, such as from a null key or a NaN or infinite number, becomes
            // unchecked with the key as its message.
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public JsonEntry putInt(String key, int value) {
        return put(key, value);
    }

    public JsonEntry putValue(String key, Object value) {
        return put(key, value);
    }
}
