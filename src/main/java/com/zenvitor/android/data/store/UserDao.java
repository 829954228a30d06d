/*
 * Caches whole user profile bundles in the tpuser table, one row per user id, with the host
 * profile text and four JSON-array columns: host profiles, travel profiles, reviews and gallery.
 * Writes parse incoming JSON through ProfileJsonMapper.parseUserProfileBundle and
 * UserProfileBundle.create, then serialize the lists with toJsonArray. Reads rebuild the object
 * create expects. No row cap is kept here.
 */
package com.zenvitor.android.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.entities.profile.GalleryFlags;
import com.zenvitor.android.entities.profile.ProfileJsonMapper;
import com.zenvitor.android.entities.profile.TravelPlanSummary;
import com.zenvitor.android.entities.profile.TravelRecord;
import com.zenvitor.android.entities.profile.UserProfileBundle;
import com.zenvitor.android.entities.profile.UserReview;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс для работы с tpuser в локальном хранилище
 */
public class UserDao extends UserStore {

	public UserDao(Context context,String user_id) {
		super(context,user_id);
	}

    /**
     * Вставка
     */
	public boolean insertUserId(String json) {
		// Stays false unless the insert succeeds: null or empty JSON, a null bundle from create,
		// or an insert returning -1 all give false.
		boolean result = false;
		if(json != null && !json.equals("")) {
			SQLiteDatabase db = store.getWritableDatabase();
			UserProfileBundle user = UserProfileBundle.create(ProfileJsonMapper.parseUserProfileBundle(json));
			if(user != null) {
				ContentValues values = new ContentValues();
				values.put("user_id", user.getUserId());
				// Stored as text, but updateUserId parses it back as a JSON object, so the host
				// text must be object JSON for the read to keep it.
				values.put("user_profile", user.getUserHostText());
				// Each list column is written even when the list is null or empty, as "[]".
				values.put("host_profiles", toJsonArray(user.getUserHostProfiles()).toString());
				values.put("travel_profiles", toJsonArray(user.getUserTravelProfiles()).toString());
				values.put("reviews", toJsonArray(user.getUserReviewInfos()).toString());
				values.put("user_gallery", toJsonArray(user.getUserGallery()).toString());
				long id = db.insert("tpuser", null, values);
				if(id != -1) {
					result = true;
				}
			}
		}
		return result;
	}

    /**
     * Получение пользователя
     */
	public UserProfileBundle updateUserId(String user_id) {
		// Builds the object UserProfileBundle.create expects from one tpuser row. A null id returns
		// null. A missing row still goes through create, with an empty object.
		UserProfileBundle ui = null;
		if(user_id != null) {
			SQLiteDatabase db = store.getReadableDatabase();
			JSONArray temp;
			JSONObject json = new JSONObject();
			Cursor cr = db.query("tpuser", new String[] {"user_id", "user_profile", "host_profiles", "travel_profiles", "reviews", "user_gallery"}, String.format("%s=?", "user_id"), new String[] {user_id}, null, null, null);
			if(cr != null && cr.moveToNext()) {
				try {
					if (cr.getString(0) != null) {
						json.put("user_id", cr.getString(0));
					}
					if (cr.getString(1) != null) {
                        // A user_profile that is not object JSON throws here, is printed at the
                        // catch below, and leaves out this column and every later one.
                        JSONObject userProfile = new JSONObject(cr.getString(1));
                        if (userProfile != null) {
                            // A missing key gives "" and is skipped. An array value comes back as
                            // its JSON text: stored ["a","b"] is re-put as the string
                            // "[\"a\",\"b\"]".
                            String strArray = userProfile.optString("interests_array");
                            // A non-empty value that does not parse as a JSON array throws, which
                            // drops user_profile and the later columns from the rebuilt object.
                            if (strArray != null && !strArray.equals("") && new JSONArray(strArray) != null) {
                                userProfile.remove("interests_array");
                                userProfile.put("interests_array", strArray);
                            }
                        }
						json.put("user_profile", userProfile);
					}
					if (cr.getString(2) != null) {
						temp = new JSONArray(cr.getString(2));
						if (temp != null) {
							json.put("host_profiles", temp);
						}
					}
					if (cr.getString(3) != null) {
						temp = new JSONArray(cr.getString(3));
						if (temp != null) {
							json.put("travel_profiles", temp);
						}
					}
					if (cr.getString(4) != null) {
						temp = new JSONArray(cr.getString(4));
						if (temp != null) {
							// The reviews column goes in under the key review_infos, the name used
							// here for create.
							json.put("review_infos", temp);
						}
					}
					if (cr.getString(5) != null) {
						temp = new JSONArray(cr.getString(5));
						if (temp != null) {
							json.put("user_gallery", temp);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The cursor is closed before create runs, whether or not a row was found.
			cr.close();
			ui = UserProfileBundle.create(json);
		}
		return ui;
	}

    /**
     * Обновление пользователя
     */
	public boolean updateUser(String user_id,String json){
		// Replaces user_profile and all list columns for user_id; the user_id column itself is not
		// rewritten. An id matching no row yields false.
		if(user_id != null && json != null) {
			SQLiteDatabase db = store.getWritableDatabase();
			// JSON that create turns into null returns false before anything is written.
			UserProfileBundle user = UserProfileBundle.create(ProfileJsonMapper.parseUserProfileBundle(json));
			if(user != null) {
				ContentValues values = new ContentValues();
				values.put("user_profile", user.getUserHostText());
				values.put("host_profiles", toJsonArray(user.getUserHostProfiles()).toString());
				values.put("travel_profiles", toJsonArray(user.getUserTravelProfiles()).toString());
				values.put("reviews", toJsonArray(user.getUserReviewInfos()).toString());
				values.put("user_gallery", toJsonArray(user.getUserGallery()).toString());
				// The WHERE clause matches the one built with String.format elsewhere; update
				// returns the affected row count, so only a count above zero gives true.
				long id = db.update("tpuser", values, "user_id=?", new String[] {user_id});
				if (id > 0) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Проверка наличия пользователя в хранилище
     * @param user_id  идентификатор пользователя
     */
	public boolean resolveUserId(String user_id) {
		if(user_id != null && !user_id.equals("")) {
			SQLiteDatabase db = store.getWritableDatabase();
			// A null or empty id returns false before any query; all six columns are selected, but
			// only user_id is compared, and it must equal the argument exactly.
			Cursor cr = db.query("tpuser", new String[] {"user_id", "user_profile", "host_profiles", "travel_profiles", "reviews", "user_gallery"}, String.format("%s=?", "user_id"), new String[] {user_id}, null, null, null);
			if(cr != null && cr.moveToNext()) {
				if(cr.getString(0) != null && user_id.equals(cr.getString(0))) {
					cr.close();
					return true;
				}
			}
			if(cr != null) {
				cr.close();
			}
		}
		return false;
	}

	/**
	 * One serializer for all four list columns: each element is tested as TravelRecord,
	 * TravelPlanSummary, UserReview and GalleryFlags in that order and written with the first
	 * match's toJson, and any other type is dropped. A JSONException on one element is printed and
	 * that element skipped, and a null or empty list gives an empty array.
	 */
	public <T> JSONArray toJsonArray(List<T> list) {
		JSONArray array = new JSONArray();
		if(list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				try {
					if(list.get(i) instanceof TravelRecord) {
						array.put(((TravelRecord)list.get(i)).toJson());
					}
					else if(list.get(i) instanceof TravelPlanSummary) {
						array.put(((TravelPlanSummary)list.get(i)).toJson());
					} else if(list.get(i) instanceof UserReview) {
						array.put(((UserReview)list.get(i)).toJson());
					} else if(list.get(i) instanceof GalleryFlags) {
						array.put(((GalleryFlags)list.get(i)).toJson());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}
}
