/*
 * Base for database patches: subclasses override apply, which does nothing here, and run SQL
 * through execute, or through executeSafely, which logs any exception and carries on.
 */
package com.zenvitor.android.common.data_access_layer.pathes;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.log.LogWriter;

public abstract class AbstractPatch {
	
	public void apply(SQLiteDatabase db) {
		
	}
	
	protected static void executeSafely(SQLiteDatabase db, String sql) {
		try	{
			execute(db, sql);
		}
		catch (Exception e) {
			LogWriter.logException(e);
		}
	}

	protected static void execute(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}	
}
