/*
 * Stores invite requests in the tpraidetail table, one row per bill_id, with the request kept as
 * JSON text. Save and update both pass the raw text through ProfileJsonMapper.parseInviteDetail
 * and InviteRequest.fromString, then store the request's toJsonString. The two lookups read a row
 * back by bill_id.
 */
package com.zenvitor.android.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.entities.profile.InviteRequest;
import com.zenvitor.android.entities.profile.ProfileJsonMapper;

import org.json.JSONObject;

public class RequestInviteStore extends UserStore {
	public RequestInviteStore(Context context, String userId) {
		super(context,userId);
	}


	/**
	 * The bill_id column is taken from the parsed request's getRequestId, not from user_id; empty
	 * input or a request that fails to parse returns false.
	 */
	public boolean saveRequestInvite(String request_invite_detail, String user_id) {
		if (request_invite_detail == null || "".equals(request_invite_detail)) {
			return false;
		}
		SQLiteDatabase mdb = store.getWritableDatabase();

		InviteRequest request = InviteRequest.fromString(ProfileJsonMapper.parseInviteDetail(request_invite_detail));
		if (request == null)
			return false;

		ContentValues cv = new ContentValues();
		cv.put("bill_id", request.getRequestId());
		cv.put("user_id", user_id);
		cv.put("request_invite_detail", request.toJsonString());

		if (mdb.insert("tpraidetail", null, cv) == -1)
			return false;
		else
			return true;
	}

	/**
	 * Builds a JSON object from the first row matching bill_id and hands it to
	 * InviteRequest.fromJson. When no row matches, fromJson receives an empty object, and a null
	 * or empty bill_id returns null without a query.
	 */
	public InviteRequest insertUserId(String bill_id) {
		if (bill_id == null || "".equals(bill_id))
			return null;

		SQLiteDatabase mdb = store.getReadableDatabase();
		JSONObject obj = new JSONObject();
		InviteRequest request = null;
		Cursor cursor = mdb.query("tpraidetail", new String[] { "bill_id", "request_invite_detail" },
				String.format("%s=?", "bill_id"), new String[] { bill_id }, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			try {
				if (cursor.getString(0) != null)
					obj.put("bill_id", cursor.getString(0));
				if (cursor.getString(1) != null){
					obj.put("request_invite_detail", cursor.getString(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		request = InviteRequest.fromJson(obj);
		return request;
	}

	/**
	 * Replaces only request_invite_detail on rows matching bill_id, after the same two-step parse
	 * as saveRequestInvite.
	 */
	public boolean updateRequestInvite(String bill_id, String request_invite_detail) {
		if (bill_id == null || "".equals(bill_id) || request_invite_detail == null)
			return false;

		SQLiteDatabase mdb = store.getWritableDatabase();

		InviteRequest request = InviteRequest.fromString(ProfileJsonMapper.parseInviteDetail(request_invite_detail));
		if (request == null)
			return false;

		ContentValues cv = new ContentValues();
		cv.put("request_invite_detail", request.toJsonString());

		if (mdb.update("tpraidetail", cv, String.format("%s=?", "bill_id"), new String[] { bill_id }) == -1)
			return false;
		else
			return true;
	}

	/**
	 * Writes nothing; returns true only when a row with exactly this bill_id exists.
	 */
	public boolean updateUserId(String bill_id) {
		if (bill_id == null || "".equals(bill_id))
			return false;
		SQLiteDatabase mdb = store.getWritableDatabase();

		Cursor cursor = mdb.query("tpraidetail", new String[] { "bill_id" },
				String.format("%s=?", "bill_id"), new String[] { bill_id }, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			if (cursor.getString(0) != null && bill_id.equals(cursor.getString(0))) {
				cursor.close();
				return true;
			}
		}
		if (cursor != null)
			cursor.close();

		return false;
	}

}
