/*
 * Creates and hands out the SQLite database behind the local stores, one file per user id.
 * getInstance keeps a single static helper and the id it was built for, and replaces both when a
 * different id arrives. onCreate builds ten tables from SQL strings held in instance fields;
 * onUpgrade runs the statements again for every table except tpbase.
 */
package com.zenvitor.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Shared by all callers; together with currentUserId it lets repeated getInstance calls with
	 * one id return the same helper.
	 */
	private static LocalDatabaseHelper instance;
	private static String currentUserId;
	/**
	 * Each statement is assembled with String.format, so this one becomes "create table tpbase
	 * (_id integer primary key autoincrement,user_id varchar(2))". SQLite does not enforce
	 * declared lengths, so varchar(2) columns still hold longer ids and varchar(200) columns
	 * longer JSON.
	 */
	String createBaseTableSql = String.format("create table %s ", "tpbase")
			+ "(_id integer primary key autoincrement,"
			+ String.format("%s varchar(2))", "user_id");

	String createUserTableSql = String.format("create table %s ", "tpuser")
			+ "(_id integer primary key autoincrement,"
			+ String.format("%s varchar(2),", "user_id")
			+ String.format("%s varchar(200),", "user_profile")
			+ String.format("%s varchar(200),", "host_profiles")
			+ String.format("%s varchar(200),", "travel_profiles")
			+ String.format("%s varchar(200),", "reviews")
			+ String.format("%s varchar(200))", "user_gallery");

	String createHostTableSql = String.format("create table %s ", "tphost")
			+ "(_id integer primary key autoincrement,"
			+ String.format("%s varchar(2),", "host_id")
			+ String.format("%s varchar(2),", "user_id")
			+ String.format("%s varchar(200),", "host_detail")
			+ String.format("%s varchar(200),", "reviews")
			+ String.format("%s varchar(200))", "host_gallery");

	String createTravelTableSql = String.format("create table %s ", "tptravel")
			+ "(_id integer primary key autoincrement,"
			+ String.format("%s varchar(2), ", "travel_id")
			+ String.format("%s varchar(2),", "user_id")
			+ String.format("%s varchar(200),", "travel_detail")
			+ String.format("%s varchar(200))", "reviews");

	/**
	 * integer(2) gives bill_id and bill_status INTEGER affinity in SQLite; the size in brackets is
	 * ignored.
	 */
	String createHostPendingTableSql = String.format("create table %s ", "tphostpending")
			+ "(_id integer primary key autoincrement, "
			+ String.format("%s integer(2), ", "bill_id")
			+ String.format("%s varchar(2), ", "user_id")
			+ String.format("%s varchar(2), ", "host_id")
			+ String.format("%s integer(2), ", "bill_status")
			+ String.format("%s varchar(200))", "host_pending");

	/**
	 * SQLite has no date type: datetime(2) gives modify_date NUMERIC affinity.
	 */
	String createHostPlanTableSql = String.format("create table %s ", "tphostplan")
			+ "(_id integer primary key autoincrement, "
			+ String.format("%s varchar(2), ", "host_id")
			+ String.format("%s varchar(2), ", "user_id")
			+ String.format("%s varchar(2), ", "archive_tag")
			+ String.format("%s datetime(2), ", "modify_date")
			+ String.format("%s varchar(200))", "host_plan");

	String createRequestDetailTableSql = String.format("create table %s ", "tpraidetail")
			+ "(_id integer primary key autoincrement, "
			+ String.format("%s varchar(2),", "bill_id")
			+ String.format("%s varchar(2), ", "user_id")
			+ String.format("%s varchar(200))", "request_invite_detail");

	String createChatTravelInfoTableSql = String.format("create table %s ", "tpchattravelinfo")
			+ "(_id integer primary key autoincrement,"
			+ String.format("%s varchar(2), ", "user_id")
			+ String.format("%s varchar(2),", "host_count")
			+ String.format("%s varchar(2),", "travel_count")
			+ String.format("%s varchar(20),", "last_host_info")
			+ String.format("%s varchar(20))", "last_travel_info");

	String createTravelPendingTableSql = String.format("create table %s ", "tptravelpending")
			+ "(_id integer primary key autoincrement, "
			+ String.format("%s integer(2), ", "bill_id")
			+ String.format("%s varchar(2),", "user_id")
			+ String.format("%s varchar(2), ", "travel_id")
			+ String.format("%s integer(2), ", "bill_status")
			+ String.format("%s varchar(200))", "travel_pending");

	String createTravelPlanTableSql = String.format("create table %s ", "tptravelplan")
			+ "(_id integer primary key autoincrement, "
			+ String.format("%s varchar(2), ", "travel_id")
			+ String.format("%s varchar(2), ", "user_id")
			+ String.format("%s varchar(2), ", "archive_tag")
			+ String.format("%s datetime(2), ", "modify_date")
			+ String.format("%s varchar(200))", "travel_plan");

	/**
	 * The file name is the argument followed by "tplocal.db", so id "42" opens "42tplocal.db"; the
	 * schema version is 1 and no cursor factory is used.
	 */
	public LocalDatabaseHelper(Context context, String useremail) {
		super(context, useremail + "tplocal.db", null, 1);
	}

	// One helper per user; a new one is created whenever the user changes
	public static LocalDatabaseHelper getInstance(Context context, String userId) {
		// Worked case: the first call with "a" creates a helper and records "a"; a second "a"
		// returns that same helper; "b" builds a new one and switches currentUserId to "b", so a
		// later "a" builds yet another.
		if (currentUserId != null) {
			if (userId.equals(currentUserId)) {
				if (instance == null) {
					instance = new LocalDatabaseHelper(context, userId);
				}
			} else {
				instance = new LocalDatabaseHelper(context, userId);
				currentUserId = userId;
			}
		} else {
			instance = new LocalDatabaseHelper(context, userId);
			currentUserId = userId;
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is new; all ten tables are created in this order,
		// tpbase first.
		db.execSQL(createBaseTableSql);
		db.execSQL(createUserTableSql);
		db.execSQL(createHostTableSql);
		db.execSQL(createTravelTableSql);
		db.execSQL(createHostPendingTableSql);
		db.execSQL(createHostPlanTableSql);
		db.execSQL(createRequestDetailTableSql);
		db.execSQL(createChatTravelInfoTableSql);
		db.execSQL(createTravelPendingTableSql);
		db.execSQL(createTravelPlanTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this only when the stored version is lower than the one passed to
		// the constructor, so with version 1 it runs only after that number is raised.
		if (newVersion != oldVersion) {
			db.execSQL(createUserTableSql);
			db.execSQL(createHostTableSql);
			db.execSQL(createTravelTableSql);
			db.execSQL(createHostPendingTableSql);
			db.execSQL(createHostPlanTableSql);
			db.execSQL(createRequestDetailTableSql);
			db.execSQL(createChatTravelInfoTableSql);
			db.execSQL(createTravelPendingTableSql);
			db.execSQL(createTravelPlanTableSql);

		}
	}
}
