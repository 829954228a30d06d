/*
 * Holds one notification record and converts it to and from JSON. The record has message text, a
 * time string, a tp2 type code, and message and parent message ids and numbers. newInstance and
 * toJObject use the same short keys: msg, time, tp2, mid, mnum, pmid and pmnum.
 */
package com.zenvitor.android.servers.push;

import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationEntry implements JsonHelper.IJson {
    /**
     * The text fields start as empty strings, so their getters return non-null until a setter
     * stores null.
     */
    private String _message = "";
    private String _time = "";
    private int _messageId;
    private int _messageNumber;
    private int _parentMessageId;
    private int _parentMessageNumber;
    private int _type2;

    /**
     * Missing keys fall back to empty strings and zeros, so a partial or empty object still yields
     * an entry.
     */
    public static NotificationEntry newInstance(JSONObject jpack) {
        NotificationEntry entry = new NotificationEntry();
        entry.setMessage(jpack.optString("msg", ""));
        entry.setTime(jpack.optString("time", ""));
        entry.setType2(jpack.optInt("tp2", 0));
        entry.setMessageId(jpack.optInt("mid", 0));
        entry.setMessageNumber(jpack.optInt("mnum", 0));
        entry.setParentMessageId(jpack.optInt("pmid", 0));
        entry.setParentMessageNumber(jpack.optInt("pmnum", 0));
        return entry;
    }

    /**
     * Text that is not valid JSON gives null after logging rather than an exception, so callers
     * must check for null.
     */
    public static NotificationEntry newInstance(String json) {
        try {
            JSONObject data = new JSONObject(json);
            return newInstance(data);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return null;
    }

    public int getType2() { return _type2; }
    public void setType2(int value) { _type2 = value; }

    public String getMessage() { return _message; }
    public void setMessage(String value) { _message = value; }

    public String getTime() { return _time; }
    public void setTime(String value) { _time = value; }

    public int getMessageId() { return _messageId; }
    public void setMessageId(int value) { _messageId = value; }

    public int getMessageNumber() {
        return _messageNumber;
    }
    public void setMessageNumber(int messageNumber) {
        _messageNumber = messageNumber;
    }

    public int getParentMessageId() {
        return _parentMessageId;
    }
    public void setParentMessageId(int parentMessageId) {
        _parentMessageId = parentMessageId;
    }

    public int getParentMessageNumber() {
        return _parentMessageNumber;
    }
    public void setParentMessageNumber(int parentMessageNumber) {
        _parentMessageNumber = parentMessageNumber;
    }

    /**
     * Errors while filling the object are logged and the partial object is returned, so the
     * declared JSONException never leaves this method.
     */
    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject jpack = new JSONObject();
        try {
            jpack.put("msg", getMessage());
            jpack.put("time", getTime());
            jpack.put("tp2", getType2());
            jpack.put("mid", getMessageId());
            jpack.put("mnum", getMessageNumber());
            jpack.put("pmid", getParentMessageId());
            jpack.put("pmnum", getParentMessageNumber());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return jpack;
    }
}
