/*
 * Opens payload_phrases.db for one profile. On first creation it runs the payload_phrases script,
 * then moves any recent phrases held in the profile's cache into the new file. The profile is kept
 * only for that one-time copy in onCreate.
 */
package com.zenvitor.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.database.patches.RecentPhrasesPatch;
import com.zenvitor.android.cache.media.RecentPhrasesCache;
import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;
import com.zenvitor.android.entities.phrasebook.PhraseKey;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class PayloadPhrasesDbConnection extends DbConnection {
	private final ProfileContext profile;
	
	public PayloadPhrasesDbConnection(Context context, ProfileContext profile, IDbContext dbContext, int version) {
		super(context, dbContext, version);
		this.profile = profile;
	}

	/**
	 * Lists only RecentPhrasesPatch, the same first step local.db uses.
	 */
	@Override
	protected List<AbstractPatch> createPatches() {
		List<AbstractPatch> patches = new ArrayList<AbstractPatch>();
		patches.add(new RecentPhrasesPatch());
		return patches;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			executeScript(db, R.raw.payload_phrases);
			
			// moves cached phrases into the new database
			RecentPhrasesCache hCache = profile.getSettings().getCacheHelper();
			if (hCache.hasEntries()) {
				List<PhraseKey> phrases = hCache.listRecentPhrases();
				// Writes through the db handed to onCreate, so the phrases land in the file being
				// created.
				profile.getSettings().getStories().saveAll(phrases, db);
				// The cache is cleared only after saveAll returns, so a failed save jumps to the
				// catch and leaves the phrases in the cache.
				hCache.clearTable();
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
}
