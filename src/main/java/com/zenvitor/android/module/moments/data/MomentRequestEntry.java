/*
 * Request record for a moment key that can be serialised as JSON. Getters cache on first read and
 * setters write only the JSON, so a value already read is not refreshed by a later set.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.module.moments.contracts.IMomentKeyJson;

import org.json.JSONObject;

public class MomentRequestEntry extends JsonEntry implements IMomentKeyJson {
    private String uid;
    private String guid;
    private String tid;
    private Integer changed;

    @Override
    public int compareTo(String o) {
        return compareId(o);
    }

    public MomentRequestEntry(JSONObject json) {
        super(json);
    }

    public MomentRequestEntry() {
    }

    /**
     * Reads the id key, which setGuid writes; getUid returns this same value.
     */
    public String getId() {
        if (uid == null)
            uid = getString("id");
        return uid;
    }

    /**
     * Reads the uid key, which setId writes.
     */
    @Override
    public String getGuid() {
        if (guid == null)
            guid = getString("uid");
        return guid;
    }

    @Override
    public String getUid() {
        return getId();
    }

    @Override
    public String getCreatedDate() {
        return getGuid2();
    }

    /**
     * Reads the guid key, which setUid writes; getCreatedDate returns this value.
     */
    public String getGuid2() {
        if (tid == null)
            tid = getString("guid");
        return tid;
    }

    public void setId(String value) {
        put("uid", value);
    }

    public void setGuid(String value) {
        put("id", value);
    }

    public void setType(int type) {
        put("tp", type);
    }

    public void setUid(String value) {
        put("guid", value);
    }

    public void setTid(String value) {
        put("tid", value);
    }

    public void setTidType(int tidType) {
        put("ttp", tidType);
    }

    /**
     * Stored as 1 or 0 rather than as a JSON boolean.
     */
    public void setChanged(boolean value) {
        changed = value ? 1 : 0;
        put("changed", changed);
    }

    /**
     * An id that StringHelper.isEmpty rejects gives -1 for any eid; otherwise String.compareTo
     * applies, so id "b" against "a" is positive.
     */
    public int compareId(String eid) {
        String id = getId();
        if (StringHelper.isEmpty(id))
            return -1;
        return id.compareTo(eid);
    }

}
