/*
 * Keeps host plans in the tphostplan table of the per-user database that UserStore provides
 * through its store helper. saveHostPlan parses JSON into a HostPlanContainer and inserts it.
 * Before inserting, it calls isFull, and at 200 or more rows it calls deleteOldest, which drops up
 * to ten rows with the lowest _id. loadHostPlans returns one page of 15 plans for an archive tag,
 * newest modify_date first. The update methods rewrite one row chosen by host_id and report
 * whether any row changed.
 */
package com.zenvitor.android.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.entities.profile.HostPlanContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HostPlanStore extends UserStore {
	/**
	 * Rows per page in loadHostPlans; page n covers sorted rows n*15 up to but not including
	 * (n+1)*15.
	 */
	final int pageSize = 15;

	public HostPlanStore(Context context, String userId) {
		super(context,userId);
	}

	/**
	 * The host_id argument is the whole plan JSON, parsed by HostPlanContainer.fromJson. The
	 * stored host_id column comes from container.getPlanId(), and modify_date comes from its plan
	 * start date. Null, empty or unparseable input returns false before any row is written.
	 */
	public boolean saveHostPlan(String host_id, String user_id, String archive_tag) {
		if (host_id == null || "".equals(host_id)) {
			return false;
		}

		SQLiteDatabase mdb = store.getWritableDatabase();
		HostPlanContainer container = HostPlanContainer.fromJson(host_id);
		if (container == null) {
			return false;
		}

		// Once 200 or more rows are stored, delete some before inserting.
		if (isFull()) {
			// Removes at most ten rows, those with the lowest id. The insert then runs as in the
			// other branch.
			deleteOldest();
			ContentValues cv = new ContentValues();
			cv.put("host_id", container.getPlanId());
			cv.put("user_id", user_id);
			cv.put("archive_tag", archive_tag);
			cv.put("modify_date", container.getPlanStartDate());
			cv.put("host_plan", container.toJsonString());

			if (mdb.insert("tphostplan", null, cv) == -1)
				return false;
			else
				return true;
		} else {
			ContentValues cv = new ContentValues();
			cv.put("host_id", container.getPlanId());
			cv.put("user_id", user_id);
			cv.put("archive_tag", archive_tag);
			cv.put("modify_date", container.getPlanStartDate());
			cv.put("host_plan", container.toJsonString());

			if (mdb.insert("tphostplan", null, cv) == -1)
				return false;
			else
				return true;
		}
	}

	/**
	 * Queries every row with this archive_tag, sorted by modify_date descending, and walks the
	 * cursor. It skips rows before the page start and stops at the page end; for example, page 2
	 * skips rows 0 to 29 and takes rows 30 to 44. A currentPage that is not all digits returns
	 * null, as does a null cursor, and a page past the last row returns an empty list.
	 */
	public List<HostPlanContainer> loadHostPlans(String archive_tag, String currentPage) {
		SQLiteDatabase mdb = store.getReadableDatabase();

		if(currentPage.matches("[0-9]+")) {
			List<HostPlanContainer> list = new ArrayList<HostPlanContainer>();

			//calculate current index
			int i = Integer.parseInt(currentPage) * pageSize;
			int countPerPage = (Integer.parseInt(currentPage) + 1) * pageSize;


			Cursor cursor = mdb.query("tphostplan", new String[] { "host_id", "host_plan", "modify_date" },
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
								obj.put("host_id", cursor.getString(0));
							if (cursor.getString(1) != null)
								obj.put("host_plan", cursor.getString(1));


						// Rows whose JSON does not parse to a container are dropped but still
						// count toward index, so a page can hold fewer than 15 plans.
						if(HostPlanContainer.fromJsonObject(obj) != null){
							if (list.size() >= pageSize) {
								break;
							}
							list.add(HostPlanContainer.fromJsonObject(obj));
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

	public boolean updateHostPlan(String host_id, String host_plan) {
		if (host_id == null || host_plan == null)
			return false;

		SQLiteDatabase mdb = store.getWritableDatabase();

		HostPlanContainer container = HostPlanContainer.fromJson(host_plan);
		if (container == null)
			return false;

		ContentValues cv = new ContentValues();
		cv.put("modify_date", container.getPlanStartDate());
		cv.put("host_plan", container.toJsonString());

		// update returns the number of changed rows, so a host_id with no row returns false.
		if (mdb.update("tphostplan", cv, String.format("%s=?", "host_id"), new String[] { host_id }) < 1)
			return false;
		else
			return true;
	}

	/**
	 * Changes only archive_tag and leaves the plan JSON and modify_date as they are; returns false
	 * when either argument is null or no row has this host_id.
	 */
	public boolean updateArchiveTag(String host_id, String archive_tag) {
		if (host_id == null || archive_tag == null)
			return false;

		SQLiteDatabase mdb = store.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("archive_tag", archive_tag);

		if (mdb.update("tphostplan", cv, String.format("%s=?", "host_id"), new String[] { host_id }) < 1)
			return false;
		else
			return true;
	}

	/**
	 * Counts rows by reading every host_id into a list; returns true once the table holds 200 or
	 * more rows, the threshold saveHostPlan checks.
	 */
	public boolean isFull() {
		List<String> list = new ArrayList<String>();

		SQLiteDatabase mdb = store.getReadableDatabase();

		Cursor cursor = mdb.rawQuery(String.format("select %s from %s", "host_id", "tphostplan"), null);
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
	 * Writes nothing; returns true when a tphostplan row with exactly this host_id exists, and
	 * false for null, empty or unmatched input.
	 */
	public boolean insertUserId(String host_id) {
		if (host_id == null || "".equals(host_id))
			return false;

		SQLiteDatabase mdb = store.getWritableDatabase();

		Cursor cursor = mdb.query("tphostplan", new String[] { "host_id", "host_plan" },
				String.format("%s=?", "host_id"), new String[] { host_id }, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			if (cursor.getString(0) != null && host_id.equals(cursor.getString(0))) {
				cursor.close();
				return true;
			}
		}
		if (cursor != null)
			cursor.close();

		return false;
	}

	/**
	 * Each of the ten deletes removes the row holding the current smallest _id, so up to ten rows
	 * go; on a smaller table the later deletes match nothing.
	 */
	public void deleteOldest() {
		SQLiteDatabase mdb = store.getWritableDatabase();
		for (int i = 0; i < 10; i++) {
			mdb.delete("tphostplan", "_id=(select min(_id) from tphostplan)", null);
		}
	}


}
