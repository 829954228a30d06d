/*
 * Keeps a list-valued profile property in ProfileBase as a JSONArray under the property name.
 * Subclasses supply the conversion of single items to JSON and back. Writes rebuild the whole
 * array from the list and hand it to put or flush. Reads walk the stored array one index at a
 * time.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ListField<T, V extends PropertyPrototype<List<T>>> extends ProfileProperty<List<T>, V> {
    public ListField(V aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    /**
     * Items whose toJson throws are logged and left out, so the stored array can be shorter than
     * the list. For example, three items with one failure store two elements, and the method still
     * returns true.
     */
    @Override
    protected boolean put(List<T> values, ProfileBase aProfileBase) {
        JSONArray jaValues = new JSONArray();
        for (T item : values) {
            try {
                jaValues.put(toJson(item));
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        aProfileBase.put(getName(), jaValues);
        return true;
    }


    /**
     * Uses the same skip-on-error encoding as put, but passes the array to ProfileBase.flush.
     */
    @Override
    protected boolean flush(List<T> values, ProfileBase aProfileBase) {
        JSONArray jaValues = new JSONArray();
        for (T item : values) {
            try {
                jaValues.put(toJson(item));
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        aProfileBase.flush(getName(), jaValues);
        return true;
    }

    @Override
    protected List<T> opt(ProfileBase aProfileBase) {
        JSONArray jaPrms = aProfileBase.getArray(getName());
        // With no stored array, the prototype's default list object itself is returned, not a new
        // list built from the array.
        if (jaPrms == null)
            return getPrototype().getDefaultValue();
        List<T> records = new ArrayList<>();
        int prmnLen = jaPrms.length();
        for (int prmnInd = 0; prmnInd < prmnLen; ++prmnInd) {
            // A null from createItem drops that position, so the result can be shorter than the
            // stored array.
            T obj = createItem(jaPrms, prmnInd);
            if (obj != null)
                records.add(obj);
        }
        return records;
    }

    protected abstract Object toJson(T obj) throws JSONException;
    protected abstract T createItem(JSONArray jaPrms, int prmnInd);

}
