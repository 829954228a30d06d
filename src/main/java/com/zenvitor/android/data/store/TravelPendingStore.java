/*
 * Keeps pending travel bills in the tptravelpending table; each row holds an integer bill_id, a
 * travel_id, an integer bill_status and the item as JSON. saveTravelPending checks isFull and
 * trims the table with deleteOldest before inserting. The two list queries select rows by
 * bill_status and rebuild each item with TravelPending.fromJson. They then cut one 10-item page
 * from the in-memory list with sliceCurrentPage or slicePreviousPage, which differ in whether page
 * n starts at n*10 or at (n-1)*10.
 */
package com.zenvitor.android.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.entities.profile.TravelPending;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TravelPendingStore extends UserStore {

	/**
	 * Items per page for both slice helpers.
	 */
	private final int pageSize = 10;

	public TravelPendingStore(Context context, String userId) {
		super(context,userId);
	}

	/**
	 * Both arguments must be non-empty, and the parsed item must carry a record id and a bill
	 * status. Those two are parsed with Integer.parseInt, so non-numeric values throw
	 * NumberFormatException. In the full branch this check runs before deleteOldest, so a rejected
	 * item never causes rows to be deleted.
	 */
	public boolean saveTravelPending(String travel_pending, String user_id) {
		if (travel_pending == null || "".equals(travel_pending) || user_id == null || "".equals(user_id)) {
			return false;
		}
		SQLiteDatabase mdb = store.getWritableDatabase();
		TravelPending pending = TravelPending.parse(travel_pending);
		if (pending == null)
			return false;

		if (isFull()) {
			if (pending.getRecordId() == null || "".equals(pending.getRecordId())
					|| pending.getBillStatus() == null || "".equals(pending.getBillStatus())) {
				return false;
			}
			// Removes at most ten rows, those with the lowest id.
			deleteOldest();
			ContentValues cv = new ContentValues();
			cv.put("bill_id", Integer.parseInt(pending.getRecordId()));
			cv.put("user_id", user_id);
			cv.put("travel_id", pending.getTravelId());
			cv.put("bill_status", Integer.parseInt(pending.getBillStatus()));
			cv.put("travel_pending", pending.toJsonString());

			if (mdb.insert("tptravelpending", null, cv) == -1)
				return false;
			else
				return true;
		} else {

			if (pending.getRecordId() == null || "".equals(pending.getRecordId())
					|| pending.getBillStatus() == null || "".equals(pending.getBillStatus())) {
				return false;
			}

			ContentValues cv = new ContentValues();
			cv.put("bill_id", Integer.parseInt(pending.getRecordId()));
			cv.put("user_id", user_id);
			cv.put("travel_id", pending.getTravelId());
			cv.put("bill_status", Integer.parseInt(pending.getBillStatus()));
			cv.put("travel_pending", pending.toJsonString());
			if (mdb.insert("tptravelpending", null, cv) == -1)
				return false;
			else
				return true;
		}
	}

	/**
	 * Loads every row with bill_status 0, -2 or -3: status 0 first, then -2, then -3, each group
	 * by bill_id descending. The user_id argument, which must be all digits, is what
	 * sliceCurrentPage uses as the page number. No rows, or none that parse, gives null.
	 */
	public List<TravelPending> insertUserId(String user_id) {
		if (user_id == null || "".equals(user_id) || !user_id.matches("[0-9]+"))
			return null;
		SQLiteDatabase mdb = store.getReadableDatabase();

		List<TravelPending> list = new ArrayList<TravelPending>();
		Cursor cursor = mdb.query("tptravelpending", new String[] { "bill_id", "travel_pending" }, "bill_status in (0,-2,-3)", null,
				null, null, "bill_status DESC, bill_id DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				JSONObject obj = new JSONObject();
				try {
					// bill_id is read as an int and turned back into text before fromJson sees it.
					obj.put("bill_id", "" + cursor.getInt(0));
					if (cursor.getString(1) != null)
						obj.put("travel_pending", cursor.getString(1));
					TravelPending pending = TravelPending.fromJson(obj);
					if (pending != null)
						list.add(pending);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		cursor.close();
		return sliceCurrentPage(user_id,list);
	}

	/**
	 * travel_id may list several ids separated by commas, and a page that is not all digits
	 * returns null. Status 1 rows come first; when fewer than ten were found, all rows with status
	 * -1, 4 or 5 for the same ids are appended, with no cut to ten before slicing. Example:
	 * travel_id 12, 15 binds 12 and 15 to travel_id in (?,?).
	 */
	public List<TravelPending> loadTravelPendingByTravel(String currentPageIndex, String travel_id) {
		if ((currentPageIndex == null || "".equals(currentPageIndex))&&(travel_id == null || "".equals(travel_id)) || !currentPageIndex.matches("[0-9]+"))
			return null;

		SQLiteDatabase mdb = store.getReadableDatabase();

		List<TravelPending> list = new ArrayList<TravelPending>();

		// Each id is bound as a query argument with its own placeholder rather than joined into
		// the SQL text.
		String[] travelIds = splitTravelIds(travel_id);
		String where = "travel_id in (" + placeholders(travelIds.length) + ") and bill_status in (1)";

		Cursor cursor = mdb.query("tptravelpending", new String[] { "bill_id", "travel_pending" }, where, travelIds,
				null, null, "bill_id DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("bill_id", "" + cursor.getInt(0));
					if (cursor.getString(1) != null)
						obj.put("travel_pending", cursor.getString(1));
					TravelPending pending = TravelPending.fromJson(obj);
					if (pending != null)
						list.add(pending);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		cursor.close();
		if(list.size() <10){
			List<TravelPending> olist = new ArrayList<TravelPending>();
			String where2 = "travel_id in (" + placeholders(travelIds.length) + ") and bill_status in (-1,4,5)";
			Cursor cursor2 = mdb.query("tptravelpending", new String[] { "bill_id", "travel_pending" }, where2, travelIds,
					null, null, "bill_id DESC");
			if (cursor2 != null) {
				while (cursor2.moveToNext()) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("bill_id", "" + cursor2.getInt(0));
						if (cursor2.getString(1) != null)
							obj.put("travel_pending", cursor2.getString(1));
						TravelPending pending = TravelPending.fromJson(obj);
						if (pending != null)
							olist.add(pending);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			cursor2.close();
			if(olist.size() >0)
				list.addAll(olist);
		}



		return slicePreviousPage(currentPageIndex,list);
	}

	/**
	 * Splits on commas and trims each part; null gives an empty array, while an empty string gives
	 * one empty id.
	 */
	private static String[] splitTravelIds(String travel_id) {
		if (travel_id == null)
			return new String[0];
		String[] ids = travel_id.split(",");
		for (int k = 0; k < ids.length; k++) {
			ids[k] = ids[k].trim();
		}
		return ids;
	}

	/**
	 * Joins count question marks with commas; for example, 3 gives ?,?,? and 0 gives an empty
	 * string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < count; k++) {
			if (k > 0)
				sb.append(',');
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * Page n spans indices n*10 up to but not including (n+1)*10. For n = 1, a list of 15 gives
	 * items 10 to 14, a list of 25 gives items 10 to 19, and a list of 5 gives an empty list
	 * because the total is below the start. Null or empty input returns null.
	 */
	private List<TravelPending> sliceCurrentPage(String currentPage, List<TravelPending> ls){
		List<TravelPending> tList = null;
		if(currentPage == null || "".equals(currentPage) || ls == null || ls.size()<=0){
			return null;
		}
		//calculate current index
		tList = new ArrayList<TravelPending>();
		int i = Integer.parseInt(currentPage) * pageSize;
		int countPerPage = (Integer.parseInt(currentPage) + 1) * pageSize;

		int total = ls.size();
		if(total >= i && total <= countPerPage){
			for(i = i ; i < total;i ++){
				tList.add(ls.get(i));
			}
		}else if(total > countPerPage){
			for(i = i ; i < countPerPage;i ++){
				tList.add(ls.get(i));
			}
		}
		return tList;
	}

	/**
	 * Works like sliceCurrentPage shifted back one page: page n spans (n-1)*10 to n*10. So page 1
	 * returns items 0 to 9, and page 0 makes the start negative and returns an empty list.
	 */
	private List<TravelPending> slicePreviousPage(String currentPage, List<TravelPending> ls){
		List<TravelPending> tList = null;
		if(currentPage == null || "".equals(currentPage) || ls == null || ls.size()<=0){
			return null;
		}
		//calculate current index
		tList = new ArrayList<TravelPending>();
		int i = (Integer.parseInt(currentPage) - 1) * pageSize;
		if (i < 0)
			return tList;
		int countPerPage = Integer.parseInt(currentPage) * pageSize;

		int total = ls.size();
		if(total >= i && total <= countPerPage){
			for(i = i ; i < total;i ++){
				tList.add(ls.get(i));
			}
		}else if(total > countPerPage){
			for(i = i ; i < countPerPage;i ++){
				tList.add(ls.get(i));
			}
		}
		return tList;
	}


	/**
	 * bill_id must be all digits. The row's bill_status, travel_id and JSON are all replaced from
	 * the parsed item, and false means parsing failed or no row matched.
	 */
	public boolean updateTravelPending(String bill_id, String travel_pending) {
		if (bill_id == null || "".equals(bill_id) || !bill_id.matches("[0-9]+"))
			return false;

		int billId = Integer.parseInt(bill_id);
		if (travel_pending == null)
			return false;
		SQLiteDatabase mdb = store.getWritableDatabase();
		TravelPending pending = TravelPending.parse(travel_pending);
		if (pending == null)
			return false;

		ContentValues cv = new ContentValues();
		cv.put("bill_status", pending.getBillStatus());
		cv.put("travel_id", pending.getTravelId());
		cv.put("travel_pending", pending.toJsonString());

		// A bill_id with no row changes nothing and returns false.
		if (mdb.update("tptravelpending", cv, String.format("%s=?", "bill_id"), new String[] { bill_id }) <= 0)
			return false;
		else
			return true;
	}

	/**
	 * Reads every bill_id to count rows; returns true at 200 or more.
	 */
	public boolean isFull() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase mdb = store.getReadableDatabase();

		Cursor cursor = mdb.rawQuery(String.format("select %s from %s", "bill_id", "tptravelpending"), null);
		while (cursor.moveToNext()) {
			list.add(cursor.getInt(0) + "");
		}
		cursor.close();
		if (list.size() < 200)
			return false;
		else
			return true;
	}

	/**
	 * Writes nothing. Returns true only when the matching row's bill_id, printed as a decimal int,
	 * equals the argument exactly, so an argument with leading zeros such as 007 always returns
	 * false.
	 */
	public boolean updateUserId(String bill_id) {
		if (bill_id == null || "".equals(bill_id) || !bill_id.matches("[0-9]+"))
			return false;
		SQLiteDatabase mdb = store.getWritableDatabase();

		Cursor cursor = mdb.query("tptravelpending", new String[] { "bill_id", "travel_pending" },
				String.format("%s=?", "bill_id"), new String[] { bill_id }, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			String billId = cursor.getInt(0) + "";
			if (billId != null && bill_id.equals(billId)) {
				cursor.close();
				return true;
			}
		}

		if (cursor != null)
			cursor.close();
		return false;
	}

	/**
	 * Runs ten single-row deletes, each removing the row with the smallest _id at that moment.
	 */
	public void deleteOldest() {
		SQLiteDatabase mdb = store.getWritableDatabase();
		for (int i = 0; i < 10; i++) {
			mdb.delete("tptravelpending", "_id=(select min(_id) from tptravelpending)", null);
		}
	}

}
