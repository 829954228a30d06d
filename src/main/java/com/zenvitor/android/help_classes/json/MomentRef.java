/*
 * Pairs a moment identifier with the feed it came from and converts the pair to and from JSON,
 * treating a missing feed as FeedType.NONE.
 */
package com.zenvitor.android.help_classes.json;

import android.text.TextUtils;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.FeedType;

import org.json.JSONObject;

public class MomentRef {

    private String moment;
    private FeedType source;

    public FeedType getSource() {
        // NONE is stored in the field on first read, so a null source is never returned.
        if (source == null)
            source = FeedType.NONE;
        return source;
    }

    public void setSource(FeedType source) {
        this.source = source;
    }

    public String getMoment() {
        return moment;
    }

    public void setMoment(String moment) {
        this.moment = moment;
    }

    public static String toJson(MomentRef entry) {
        JSONObject jroot = new JSONObject();
        try {
            String moment = entry.getMoment();
            if (!TextUtils.isEmpty(moment))
                jroot.put("moment", moment);
            // getSource never returns null, so "src" is always written.
            FeedType src = entry.getSource();
            if (src != null)
                jroot.put("src", src.toString());
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
        return jroot.toString();
    }

    public static MomentRef fromJson(String json) {
        MomentRef result = new MomentRef();
        try {
            JSONObject jroot = new JSONObject(json);
            if (jroot.has("moment")) {
                result.moment = jroot.optString("moment");
            }
            if (jroot.has("src")) {
                // A separate try keeps the moment id when only the feed value can't be parsed; the
                // source then stays null and getSource reports NONE.
                try {
                    result.source = FeedType.fromString(jroot.optString("src"));
                } catch (Exception ex) {
                    AppLogger.logUntaggedError(ex);
                }
            }
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
        return result;
    }
}
