/*
 * Keeps travel plans in the tptravelplan table, keyed by travel_id, with an archive_tag and a
 * modify_date taken from the parsed TravelPlan. saveTravelPlan parses JSON, lets isFull and
 * deleteOldest cap the table near 200 rows, then inserts. loadTravelPlans pages the rows of one
 * archive tag, newest modify_date first, ten per page. The update methods rewrite rows by
 * travel_id and return false when none changed.
 */
package com.zenvitor.android.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.entities.profile.TravelPlan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TravelPlanStore extends UserStore {
	/**
	 * Plans per page in loadTravelPlans; page n covers sorted rows n*10 to n*10+9.
	 */
	final int pageSize = 10;

	public TravelPlanStore(Context context, String userId) {
		super(context,userId);
	}

	/**
	 * The travel_id column comes from plan.getRecordId(), and user_id and archive_tag are stored
	 * as given, even when null. Empty or unparseable JSON returns false without inserting.
	 */
	public boolean saveTravelPlan(String travel_plan, String user_id, String archive_tag) {
		if (travel_plan == null || "".equals(travel_plan)) {
			return false;
		}
		SQLiteDatabase mdb = store.getWritableDatabase();

		TravelPlan plan = TravelPlan.parse(travel_plan);
		if (plan != null) {
			// Once 200 or more rows are stored, delete some before inserting.
			if (isFull()) {
				// Removes at most ten rows, those with the lowest id.
				deleteOldest();
				ContentValues cv = new ContentValues();
				cv.put("travel_id", plan.getRecordId());
				cv.put("user_id", user_id);
				cv.put("archive_tag", archive_tag);
				cv.put("modify_date", plan.getModifyDate());
				cv.put("travel_plan", plan.toJsonString());

				if (mdb.insert("tptravelplan", null, cv) == -1)
					return false;
				else
					return true;
			} else {
				ContentValues cv = new ContentValues();
				cv.put("travel_id", plan.getRecordId());
				cv.put("user_id", user_id);
				cv.put("archive_tag", archive_tag);
				cv.put("modify_date", plan.getModifyDate());
				cv.put("travel_plan", plan.toJsonString());

				if (mdb.insert("tptravelplan", null, cv) == -1)
					return false;
				else
					return true;
			}
		}
		return false;
	}

	/**
	 * Null arguments or a page that is not all digits return null. The cursor holds every row of
	 * the tag; rows before n*10 are skipped by counting, and the loop stops at (n+1)*10. So page 1
	 * reads rows 10 to 19, and a page past the end gives an empty list.
	 */
	public List<TravelPlan> loadTravelPlans(String archive_tag, String currentPage) {
		if(archive_tag == null || currentPage == null)
			return null;
		SQLiteDatabase mdb = store.getReadableDatabase();

		if(currentPage.matches("[0-9]+")) {
			List<TravelPlan> list = new ArrayList<TravelPlan>();

			//calculate current index
			int i = Integer.parseInt(currentPage) * pageSize;
			int countPerPage = (Integer.parseInt(currentPage) + 1) * pageSize;


			Cursor cursor = mdb.query("tptravelplan", new String[] { "travel_id", "travel_plan", "modify_date" },
					String.format("%s=?", "archive_tag"), new String[] { archive_tag}, null, null,
					"modify_date DESC");
			if (cursor != null) {
				int index = 0;
				while (cursor.moveToNext()) {
					if (index < i) {
						index++;
						continue;
					}

					if (index >= countPerPage) {
						break;
					}

					JSONObject obj = new JSONObject();
					try {
							if (cursor.getString(0) != null)
								obj.put("travel_id", cursor.getString(0));
							if (cursor.getString(1) != null)
								obj.put("travel_plan", cursor.getString(1));


                        // Rows whose JSON does not parse are left out but still advance index, so
                        // a page may hold fewer than ten plans.
                        if (index >= i && index < countPerPage && TravelPlan.fromJson(obj) != null) {
                            if (list.size() >= pageSize) {
                                break;
                            }
                            list.add(TravelPlan.fromJson(obj));
                        }
						index++;
					} catch (Exception e) {
						e.printStackTrace();
						cursor.close();
					}
				}
				cursor.close();
				return list;
			}
		}

		return null;
	}

	public boolean updateTravelPlan(String travel_id, String travel_plan) {
		if (travel_id == null || travel_plan == null)
			return false;

		SQLiteDatabase mdb = store.getWritableDatabase();

		TravelPlan plan = TravelPlan.parse(travel_plan);
		if (plan == null)
			return false;

		ContentValues cv = new ContentValues();
		cv.put("modify_date", plan.getModifyDate());
		cv.put("travel_plan", plan.toJsonString());

		// update returns the changed-row count, so an unknown travel_id returns false.
		if (mdb.update("tptravelplan", cv, String.format("%s=?", "travel_id"), new String[] { travel_id }) < 1)
			return false;
		else
			return true;
	}

	/**
	 * Sets only archive_tag on rows with this travel_id; returns false when an argument is null or
	 * nothing matched.
	 */
	public boolean updateArchiveTag(String travel_id, String archive_tag) {
		if (travel_id == null || archive_tag == null)
			return false;
		SQLiteDatabase mdb = store.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("archive_tag", archive_tag);
		if (mdb.update("tptravelplan", cv, String.format("%s=?", "travel_id"), new String[] { travel_id }) < 1)
			return false;
		else
			return true;
	}

	/**
	 * Loads every travel_id only to count rows; 200 or more means full.
	 */
	public boolean isFull() {
		List<String> list = new ArrayList<String>();

		SQLiteDatabase mdb = store.getReadableDatabase();

		Cursor cursor = mdb.rawQuery(String.format("select %s from %s", "travel_id", "tptravelplan"), null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		if (list.size() < 200)
			return false;
		else
			return true;
	}

	/**
	 * Writes nothing; returns true when a row with exactly this travel_id exists, and false for
	 * null, empty or unmatched input.
	 */
	public boolean insertUserId(String travel_id) {
		if (travel_id == null || "".equals(travel_id))
			return false;
		SQLiteDatabase mdb = store.getWritableDatabase();

		Cursor cursor = mdb.query("tptravelplan", new String[] { "travel_id", "travel_plan" },
				String.format("%s=?", "travel_id"), new String[] { travel_id }, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			if (cursor.getString(0) != null && travel_id.equals(cursor.getString(0))) {
				cursor.close();
				return true;
			}
		}
		if (cursor != null)
			cursor.close();
		return false;
	}

	/**
	 * Deletes the smallest-_id row ten times in turn, removing up to ten rows.
	 */
	public void deleteOldest() {
		SQLiteDatabase mdb = store.getWritableDatabase();
		for (int i = 0; i < 10; i++) {
			mdb.delete("tptravelplan", "_id=(select min(_id) from tptravelplan)", null);
		}
	}
}
