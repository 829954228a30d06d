/*
 * Caches travel detail records for one user in the tptravel table of the UserStore database, each
 * row holding the travel id, the detail JSON and its reviews as a JSON array. Incoming JSON goes
 * through ProfileJsonMapper.parseTravelDetail and TravelProfile.fromString before any write, and
 * reads rebuild a JSON object for TravelProfile.fromJson. Inserts cap the table, dropping the ten
 * lowest _id rows once 200 are stored.
 */
package com.zenvitor.android.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.entities.profile.ProfileJsonMapper;
import com.zenvitor.android.entities.profile.TravelProfile;
import com.zenvitor.android.entities.profile.UserReview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс для работы с tptravel в локальном хранилище
 */
public class TravelDao extends UserStore {

	public TravelDao(Context context,String user_id) {
		super(context,user_id);
	}

	/**
	 * Returns false for null or empty JSON, for JSON that does not parse into a TravelProfile, or
	 * when SQLite rejects the insert.
	 */
	public boolean insertUserId(String json) {
		boolean result = true;
		if(json != null && !json.equals("")) {
			SQLiteDatabase db = store.getWritableDatabase();
			TravelProfile travel = TravelProfile.fromString(ProfileJsonMapper.parseTravelDetail(json));
			if(travel != null) {
				// Below 200 rows the row goes straight in; otherwise room is made first. With
				// exactly 200 rows, isFull is true, ten rows are deleted and the insert leaves
				// 191.
				if(!isFull()) {
					ContentValues values = new ContentValues();
					values.put("travel_id", travel.getTravelDetailId());
					values.put("travel_detail", travel.getJson());
					// Only UserReview entries are kept, and a null or empty review list is stored
					// as "[]".
					values.put("reviews", toJsonArray(travel.getReviews()).toString());
					// insert returns -1 on failure, which becomes false.
					long id = db.insert("tptravel", null, values);
					if(id == -1) {
						result = false;
					}
				}
				else {
					trimTravels();
					ContentValues values = new ContentValues();
					values.put("travel_id", travel.getTravelDetailId());
					values.put("travel_detail", travel.getJson());
					values.put("reviews", toJsonArray(travel.getReviews()).toString());
					long id = db.insert("tptravel", null, values);
					if(id == -1) {
						result = false;
					}
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Rebuilds the object fromJson expects from the row for travel_id: travel_id and travel_detail
	 * as strings and reviews as a parsed array. A null id returns null, and a missing row still
	 * goes to fromJson as an empty object.
	 */
	public TravelProfile updateUserId(String travel_id) {
		TravelProfile ti = null;
		if(travel_id != null) {
			SQLiteDatabase db = store.getReadableDatabase();
			JSONArray temp;
			JSONObject json = new JSONObject();
			Cursor cr = db.query("tptravel", new String[] {"travel_id", "travel_detail", "reviews"}, String.format("%s=?", "travel_id"), new String[] {travel_id}, null, null, null);
			// Only the first matching row is read.
			if(cr != null && cr.moveToNext()) {
				try {
					if (cr.getString(0) != null) {
						json.put("travel_id", cr.getString(0));
					}
					if (cr.getString(1) != null) {
						json.put("travel_detail", cr.getString(1));
					}
					// A reviews value that is not a JSON array throws, is printed, and leaves the
					// object with only the keys already put.
					if (cr.getString(2) != null) {
						temp = new JSONArray(cr.getString(2));
						if (temp != null) {
							json.put("reviews", temp);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cr.close();
			ti = TravelProfile.fromJson(json);
		}
		return ti;
	}

	/**
	 * Rewrites detail and reviews for travel_id. An id that matches no row yields false.
	 */
	public boolean updateTravel(String travel_id,String json) {
		boolean result = true;
		if(travel_id != null && json != null) {
			SQLiteDatabase db = store.getWritableDatabase();
			// JSON that does not parse into a TravelProfile returns false before anything is
			// written.
			TravelProfile travel = TravelProfile.fromString(ProfileJsonMapper.parseTravelDetail(json));
			if(travel != null) {
				ContentValues values = new ContentValues();
				values.put("travel_detail", travel.getJson());
				values.put("reviews", toJsonArray(travel.getReviews()).toString());
				// The row keeps the travel_id given as the argument; any id inside the JSON is not
				// written. update returns the affected row count, so zero rows gives false.
				long id = db.update("tptravel", values, String.format("%s=?", "travel_id"), new String[] {travel_id});
				if(id <= 0) {
					result = false;
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Counts rows by reading every travel_id into a list; fewer than 200 returns false, so an
	 * empty table is not full.
	 */
	public boolean isFull() {
		boolean result = true;
		List<String> ids = new ArrayList<String>();
		SQLiteDatabase db = store.getReadableDatabase();
		Cursor c = db.rawQuery(String.format("select %s from %s", "travel_id", "tptravel"), null);
		while(c.moveToNext()) {
			ids.add(c.getString(0));
		}
		c.close();
		if(ids.size() < 200){
			result = false;
		}
		return result;
	}

	/**
	 * A null or empty id returns false without a query; otherwise true only if a row with exactly
	 * that travel_id comes back.
	 */
	public boolean resolveUserId(String travel_id) {
		if(travel_id != null && !travel_id.equals("")) {
			SQLiteDatabase db = store.getWritableDatabase();
			Cursor cr = db.query("tptravel", new String[] {"travel_id", "travel_detail", "reviews"}, String.format("%s=?", "travel_id"), new String[] {travel_id}, null, null, null);
			if(cr != null && cr.moveToNext()) {
				if(cr.getString(0) != null && travel_id.equals(cr.getString(0))) {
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
	 * Удаляет 10 самых старых записей
	 */
	public void trimTravels() {
		SQLiteDatabase db = store.getWritableDatabase();
		// Removes at most ten rows, those with the lowest _id.
		for(int i = 0; i < 10; i++){
			// The subquery is re-evaluated on each pass, so the passes remove successive oldest
			// rows; on an empty table a pass deletes nothing.
			db.delete("tptravel", "_id=(select min(_id) from tptravel)", null);
		}
	}

	/**
	 * Serializes only UserReview elements and skips any other type, so the array can be shorter
	 * than the list. A JSONException on one element is printed and the rest still go in, and a
	 * null or empty list gives an empty array.
	 */
	public <T> JSONArray toJsonArray(List<T> list) {
		JSONArray array = new JSONArray();
		if(list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				try {
					if(list.get(i) instanceof UserReview) {
						array.put(((UserReview)list.get(i)).toJson());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}
}
