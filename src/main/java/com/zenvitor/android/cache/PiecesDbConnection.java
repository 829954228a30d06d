/*
 * Manages pieces.db. A fresh file runs the pieces raw script, and upgrades go through
 * DbConnection's upgrade with a patch list extended by five pieces.db patches. PiecesDbFactory
 * opens it at version 6.
 */
package com.zenvitor.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.database.patches.RelationsTypeIndexPatch;
import com.zenvitor.android.database.patches.PiecesNotificationPatch;
import com.zenvitor.android.database.patches.PiecesResetPatch;
import com.zenvitor.android.database.patches.NoOpPatch;
import com.zenvitor.android.database.patches.RelationsTablePatch;
import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.travel.android.R;

import java.util.List;

public class PiecesDbConnection extends DbConnection {
	public PiecesDbConnection(Context context, IDbContext dbContext, int version) {
		super(context, dbContext, version);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only delegates. Unlike LocalDbConnection, no script is rerun after the upgrade.
		super.onUpgrade(db, oldVersion, newVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			executeScript(db, R.raw.pieces);
		} catch (Exception e) {
			// Script errors are logged and swallowed, so creation does not throw from here.
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Extends DbConnection's default list, so the base patches come first and the five pieces.db
	 * patches follow in this order.
	 */
	@Override
	protected List<AbstractPatch> createPatches() {
		// Entries are appended to the list super.createPatches() returns, so that list must be
		// mutable.
		List<AbstractPatch> patches = super.createPatches();
		patches.add(new RelationsTablePatch());
		patches.add(new RelationsTypeIndexPatch());
		patches.add(new PiecesNotificationPatch());
		patches.add(new PiecesResetPatch());
		patches.add(new NoOpPatch());
		return patches;
	}
}
