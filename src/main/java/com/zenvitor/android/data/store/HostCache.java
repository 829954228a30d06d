/*
 * Caches host profiles in the tphost table, one row per host and user pair, keyed by the host id,
 * a dash and the user id. insertHost and updateHost parse a raw host detail string into a
 * HostProfile. They store its detail JSON, and its reviews and gallery as JSON array text built by
 * toJsonArray. loadHost reverses this by rebuilding a JSON object from the row's columns and
 * handing it to HostProfile.fromJson. insertHost builds the key from the parsed profile's detail
 * id and detail user id, while loadHost, updateHost and hasHost build it from their two arguments.
 */
package com.zenvitor.android.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.entities.profile.GalleryFlags;
import com.zenvitor.android.entities.profile.HostProfile;
import com.zenvitor.android.entities.profile.ProfileJsonMapper;
import com.zenvitor.android.entities.profile.UserReview;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostCache extends UserStore {
    public HostCache(final Context context, final String userId) {
        super(context, userId);
    }

    //insert one host into db
    public boolean insertHost(final String hostDetail) {
        // Returns true only when the detail is non-empty, parses to a profile, and the insert
        // yields a row id. db.insert reports failure as -1 rather than throwing.
        if(hostDetail != null && !"".equals(hostDetail)) {
            SQLiteDatabase db = store.getWritableDatabase();

            HostProfile hostProfile = HostProfile.parse(ProfileJsonMapper.parseHostDetail(hostDetail));

            if(hostProfile != null){
                ContentValues values = new ContentValues();
                // The key joins detail id and detail user id with a dash, so detail id 42 and user
                // 7 give "42-7". The other methods find this row only when called with those same
                // two values.
                values.put("host_id", hostProfile.getDetailId() + "-" + hostProfile.getDetailUserId());
                values.put("user_id", hostProfile.getDetailUserId());
                values.put("host_detail", hostProfile.getDetailJson());
                // toJsonArray yields "[]" for a null or empty list, so these two columns always
                // hold array text after an insert from this method.
                values.put("reviews", toJsonArray(hostProfile.getReviews()).toString());
                values.put("host_gallery", toJsonArray(hostProfile.getGallery()).toString());
                long id = db.insert("tphost", null, values);
                if (id != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    //load host
    public HostProfile loadHost(final String hostId, final String userId) {
        // A null host id returns null. A null user id is not checked and becomes the text "null"
        // inside the key.
        if(hostId !=null) {
            SQLiteDatabase db = store.getReadableDatabase();
            // This object stays empty when no row matches, so HostProfile.fromJson still receives
            // an object, just one without fields.
            JSONObject obj = new JSONObject();
            Cursor hostCursor = db.query("tphost", new String[]{"host_id", "user_id",
                            "host_detail", "reviews", "host_gallery"},
                    String.format("%s=?", "host_id"), new String[]{hostId + "-" + userId}, null, null, null);
            if (hostCursor != null) {
                // Only the first matching row is read.
                if (hostCursor.moveToNext()) {
                    // A JSON error in the stored reviews or gallery text ends this block early.
                    // Columns already put stay in obj and the later ones are left out, so a bad
                    // reviews value also drops the gallery.
                    try {
                        if (hostCursor.getString(0) != null) {
                            obj.put("host_id", hostCursor.getString(0));
                        }
                        if (hostCursor.getString(1) != null) {
                            obj.put("user_id", hostCursor.getString(1));
                        }
                        if (hostCursor.getString(2) != null) {
                            obj.put("host_detail", hostCursor.getString(2));
                        }
                        if (hostCursor.getString(3) != null) {
                            JSONArray jArr = new JSONArray(hostCursor.getString(3));
                            if (jArr != null) obj.put("reviews", jArr);
                        }
                        if (hostCursor.getString(4) != null) {
                            JSONArray jArr = new JSONArray(hostCursor.getString(4));
                            if (jArr != null)
                                obj.put("host_gallery", jArr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            hostCursor.close();
            HostProfile hostProfile = HostProfile.fromJson(obj);

            return hostProfile;
        }
        else{
            return null;
        }
    }

    //update host
    public boolean updateHost(final String hostId, final String userId, final String hostDetail) {
        // Only user id and detail are checked. The row is matched by hostId, a dash and userId.
        // Its user_id column is overwritten with the parsed profile's detail user id, while
        // host_id is left unchanged. True means at least one row changed.
        if (userId != null && hostDetail != null) {
            SQLiteDatabase db = store.getWritableDatabase();

            HostProfile hostProfile = HostProfile.parse(ProfileJsonMapper.parseHostDetail(hostDetail));

            if(hostProfile != null) {
                ContentValues values = new ContentValues();
                values.put("user_id", hostProfile.getDetailUserId());
                values.put("host_detail", hostProfile.getDetailJson());
                values.put("reviews", toJsonArray(hostProfile.getReviews()).toString());
                values.put("host_gallery", toJsonArray(hostProfile.getGallery()).toString());
                long id = db.update("tphost", values, String.format("%s=?", "host_id"), new String[]{hostId + "-" + userId});
                if (id > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    //has host already
    public boolean hasHost(final String hostId, final String userId) {
        // A null or empty host id gives false without querying.
        if(hostId != null && !"".equals(hostId)) {
            String id = hostId + "-" +userId;
            SQLiteDatabase db = store.getWritableDatabase();
            Cursor hostCursor = db.query("tphost", new String[] {"host_id", "user_id",
                            "host_detail", "reviews", "host_gallery"},
                    String.format("%s=?", "host_id"), new String[] {hostId +"-"+userId}, null, null, null);
            if (hostCursor != null) {
                if (hostCursor.moveToNext()) {
                        if (hostCursor.getString(0) != null) {
                            // The stored key must equal the built one as an exact string, on top
                            // of the query's own equality filter.
                            if (id.equals(hostCursor.getString(0))) {
                                hostCursor.close();
                                return true;
                            }
                        }
                }
                hostCursor.close();
            }
            return false;
        }
        return false;
    }


    /**
     * Only UserReview and GalleryFlags items are serialized, each through its own toJson. Items of
     * any other type are left out silently, and an item whose toJson throws JSONException is
     * logged and skipped, so the array can be shorter than the list.
     */
    public <T> JSONArray toJsonArray(List<T> list) {
        JSONArray jArr = new JSONArray();

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    if (list.get(i) instanceof UserReview) {
                        jArr.put(((UserReview) list.get(i)).toJson());
                    } else if (list.get(i) instanceof GalleryFlags) {
                        jArr.put(((GalleryFlags) list.get(i)).toJson());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jArr;
    }
}
