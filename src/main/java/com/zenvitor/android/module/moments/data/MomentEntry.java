/*
 * Read-only view of a moment record backed by JSON, serving both IMomentKey and IMomentDetails.
 * Each getter reads its key once and caches it. getUid and getAuthorName both return the uid key,
 * getGuid returns uidam, and ordering compares that uid with a string.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.contracts.IMomentDetails;
import com.zenvitor.android.module.moments.contracts.IMomentKey;
import com.zenvitor.chat.data.ChatTime;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

public class MomentEntry extends JsonEntry implements IMomentKey, IMomentDetails {
    private String uid;
    private String uidAmount;
    private Integer type;
    private String placeId;
    private Date lastDate;

    @Override
    public int compareTo(String o) {
        return compareUid(o);
    }

    public MomentEntry(JSONObject json) {
        super(json);
    }

    @Override
    public String getAuthorName() {
        if (uid == null)
            uid = getString("uid");
        return uid;
    }

    public String getUidAmount() {
        if (uidAmount == null)
            uidAmount = getString("uidam");
        return uidAmount;
    }

    @Override
    public int getType() {
        if (type == null)
            type = getInt("atp");
        return type;
    }

    @Override
    public String getPlaceId() {
        if (placeId == null)
            placeId = getString("pid");
        return placeId;
    }

    @Override
    public String getLastDateText() {
        return getString("ldate");
    }

    /**
     * Parses ldate once; if ChatTime rejects the text, the error is logged and the current time is
     * cached, so later calls return that same instant.
     */
    @Override
    public Date getDate() {
        if (lastDate == null) {
            try {
                lastDate = ChatTime.parseDateTime(getString("ldate"));
            } catch (ParseException e) {
                AppLogger.logUntaggedError(e);
                lastDate = new Date();
            }
        }
        return lastDate;
    }

    /**
     * Wrapper around the nested data object, created on first use by getMessage.
     */
    private PendingMessageEntry data;

    private PendingMessageEntry getPendingMessageData() {
        if (data == null)
            data = new PendingMessageEntry(getJSONObject("data"));
        return data;
    }

    @Override
    public String getMessage() {
        return getPendingMessageData().getPendingMessage();
    }

    @Override
    public String getGuid() {
        return getUidAmount();
    }

    @Override
    public String getUid() {
        return getAuthorName();
    }

    /**
     * Always returns null.
     */
    @Override
    public String getCreatedDate() {
        return null;
    }

    /**
     * Orders with String.compareTo on the uid, so uid "a" against "b" gives a negative number;
     * getUid must return non-null.
     */
    public int compareUid(String eid) {
        return getUid().compareTo(eid);
    }
}
