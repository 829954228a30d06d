/*
 * Manages local.db. A fresh file runs the localdb raw script. An upgrade runs DbConnection's
 * upgrade and then reruns the same script. The eight patches are listed in a fixed order, and
 * LocalDbFactory opens this connection at version 9.
 */
package com.zenvitor.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.database.patches.RecentPhrasesPatch;
import com.zenvitor.android.database.patches.UserVersionMarkerPatch;
import com.zenvitor.android.database.patches.MessageHiddenPatch;
import com.zenvitor.android.database.patches.ChatRoomDeletedMsgPatch;
import com.zenvitor.android.database.patches.FtsMessagePatch;
import com.zenvitor.android.database.patches.DropChatRoomUserIndexPatch;
import com.zenvitor.android.database.patches.UploadAssetsPatch;
import com.zenvitor.android.database.patches.ChatRoomParamsPatch;
import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class LocalDbConnection extends DbConnection {
	public LocalDbConnection(Context context, IDbContext dbContext, int version) {
		super(context, dbContext, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			executeScript(db, R.raw.localdb);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * After the patches, the create script (all IF NOT EXISTS) adds the tables no patch creates.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		executeScript(db, R.raw.localdb);
	}
	
	@Override
	protected List<AbstractPatch> createPatches() {
		// This list starts empty rather than from super.createPatches() as PiecesDbConnection
		// does, so DbConnection's default patches are not included. Entries are appended in the
		// order shown, and a new list is built on each call.
		List<AbstractPatch> patches = new ArrayList<AbstractPatch>();
		patches.add(new RecentPhrasesPatch());
		patches.add(new UserVersionMarkerPatch());
		patches.add(new MessageHiddenPatch());
		patches.add(new ChatRoomDeletedMsgPatch());
		patches.add(new FtsMessagePatch());
		patches.add(new DropChatRoomUserIndexPatch());
		patches.add(new UploadAssetsPatch());
		patches.add(new ChatRoomParamsPatch());
		return patches;
	}
}
