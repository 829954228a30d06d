/*
 * Opens payload_phrases.db for a profile, using the profile's audio client as its
 * DbFactoryProvider. It can also report the database file's path without opening a connection.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.io.File;

public class PayloadPhrasesDbFactory extends DbFactory {
	private final ProfileContext profile;
	
	public PayloadPhrasesDbFactory(ProfileContext profile) {
		super(profile.getAudioClient());
		this.profile = profile;
	}

	/**
	 * The database file in the location the connection opens.
	 */
	public File getDatabaseFile() {
		// Rebuilds the same DbLocation as the no-argument createConnection from getPathParts. It
		// does not match createConnection(String), which uses a caller-given path.
		return new DbLocation(getAppContext(), getPathParts()).getDatabasePath(getDbName());
	}

	@Override
	protected String getDbName() {
		return "payload_phrases.db";
	}

	@Override
	protected DbConnection createDbConnection(DbLocation dbLocation,
			IDbContext dbContext, int version) {
		return new PayloadPhrasesDbConnection(dbLocation, profile, dbContext, version);
	}
}
