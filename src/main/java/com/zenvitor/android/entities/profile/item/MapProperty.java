/*
 * Maps a String-keyed map to one JSON object stored under the prototype's name, with one key per
 * entry; subclasses convert single entries through encodeEntry and decodeEntry. Writes and flushes
 * build a fresh JSONObject from the map and hand it to ProfileBase.put or ProfileBase.flush, while
 * reads walk the stored object's keys.
 */
package com.zenvitor.android.entities.profile.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MapProperty<T, V extends PropertyPrototype<Map<String, T>>> extends ProfileProperty<Map<String, T>, V> {

    public MapProperty(V prototype, ProfileBase body) {
        super(prototype, body);
    }

    protected boolean writeMap(Map<String, T> map, ProfileBase profileBase) {
        JSONObject obj = new JSONObject();
        for(Map.Entry<String, T> e : map.entrySet()) {
            // Each entry is encoded inside its own try, so an entry that fails is logged and left
            // out while the remaining entries are still written and true is returned.
            try {
                obj.put(e.getKey(), encodeEntry(e.getValue()));
            } catch(Exception ex) {
                AppLogger.logUntaggedError(ex);
            }
        }
        profileBase.put(getName(), obj);
        return true;
    }

    protected boolean flushMap(Map<String, T> map, ProfileBase profileBase) {
        JSONObject obj = new JSONObject();
        for(Map.Entry<String, T> e : map.entrySet()) {
            try {
                obj.put(e.getKey(), encodeEntry(e.getValue()));
            } catch(Exception ex) {
                AppLogger.logUntaggedError(ex);
            }
        }
        profileBase.flush(getName(), obj);
        return true;
    }

    protected Map<String, T> readMap(ProfileBase profileBase) {
        Map<String, T> result = new HashMap<String, T>();
        try {
            // If no object is stored, the prototype's default is returned as it is, which is null
            // when the prototype was built without a default.
            JSONObject obj = profileBase.getObject(getName());
            if (obj == null)
                result = getPrototype().getDefaultValue();
            else {
                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    T entry = decodeEntry(obj, key);
                    // Keys whose decoded entry is null are skipped. If an exception occurs partway
                    // through the loop, it is logged and the keys decoded before it are returned.
                    if (entry != null)
                        result.put(key, entry);
                }
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return result;
    }

    protected abstract Object encodeEntry(T value) throws JSONException;

    protected abstract T decodeEntry(JSONObject obj, String key);

    @Override
    protected Map<String, T> opt(ProfileBase profileBase) {
        return readMap(profileBase);
    }

    @Override
    protected boolean put(Map<String, T> value, ProfileBase profileBase) {
        return writeMap(value, profileBase);
    }

    @Override
    protected boolean flush(Map<String, T> value, ProfileBase profileBase) {
        return flushMap(value, profileBase);
    }
}
