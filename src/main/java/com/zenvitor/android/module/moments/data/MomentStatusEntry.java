/*
 * Status record over JSON: the uid and created date are read lazily from uid and crdate, and the
 * setters for uid and status update both the field and the JSON.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.module.moments.contracts.IMomentStatus;
import com.zenvitor.android.module.moments.contracts.IdAndDate;

import org.json.JSONObject;

public class MomentStatusEntry extends JsonEntry implements IdAndDate, IMomentStatus {

    public MomentStatusEntry() {
    }

    public MomentStatusEntry(JSONObject json) {
        super(json);
    }

    @Override
    public String getUid() {
        // setUid keeps the field and the key in step, so this cache stays current.
        if(uid == null)
            uid = getString("uid");
        return uid;
    }

    @Override
    public void setUid(String value) {
        uid = value;
        put("uid", uid);
    }

    @Override
    public String getCreatedDate() {
        if(crdate == null)
            crdate = getString("crdate");
        return crdate;
    }

    /**
     * The status is stored under st; this class has no getter for it.
     */
    @Override
    public void setStatus(int status) {
        st = status;
        put("st", st);
    }

    private String uid;
    private String crdate;
    private Integer st;
}
