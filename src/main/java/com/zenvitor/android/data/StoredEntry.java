/*
 * A mutable record of id, category, key, value and timestamp that implements IEntry. A second set
 * of accessors reads and writes the same five fields under other names, so a change made through
 * either set is seen by both.
 */
package com.zenvitor.android.data;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public class StoredEntry implements IEntry {
    private int _id;
    private int _category;
    private String _key;
    private String _value;
    private long _timestamp;

    /**
     * Leaves the numbers at 0 and the strings null.
     */
    public StoredEntry() {
    }

    public StoredEntry(int id, int category, String key, String value, long timestamp) {
        _id = id;
        _category = category;
        _key = key;
        _value = value;
        _timestamp = timestamp;
    }

    /**
     * Fills in id -1, category 0 and the current time in milliseconds.
     */
    public StoredEntry(String key, String value) {
        this(-1, 0, key, value, System.currentTimeMillis());
    }

    @Override
    public int getId() {
        return _id;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    public int getCategory() {
        return _category;
    }

    public void setCategory(int _category) {
        this._category = _category;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String _key) {
        this._key = _key;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String _value) {
        this._value = _value;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(long _timestamp) {
        this._timestamp = _timestamp;
    }

    // The stored-page view of the same record: state is the category, type the key, data (content)
    // the value and date the timestamp.
    public void setState(int state) {
        // Has no matching getter; the state is read back through getCategory.
        _category = state;
    }

    public String getType() {
        return _key;
    }

    public void setType(String type) {
        _key = type;
    }

    public String getData() {
        return _value;
    }

    public String getContent() {
        return _value;
    }

    public void setData(String data) {
        _value = data;
    }

    public long getDate() {
        return _timestamp;
    }

    public void setDate(long date) {
        _timestamp = date;
    }
}
