/*
 * Provider tied to one profile table, TDetailUser with alias tdu, built once as a static
 * UserProfileTable and reported from getTable through getDetailUserTable. The constructor hands
 * the profile context's audio client to BaseProvider and keeps the context itself. The class also
 * holds a pass-through converter and SQL strings prepared at class load for selecting by user id,
 * dropping and counting.
 */
package com.zenvitor.android.chat.db;

import com.zenvitor.android.db.tables.UserProfileTable;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.UserProfileBundle;

public class DetailUserProvider extends BaseProvider {

	/**
	 * Returns its argument unchanged, for code that needs a UserProfileBundle converter that does
	 * no mapping.
	 */
	protected static final Converter<UserProfileBundle, UserProfileBundle> identity = new Converter<UserProfileBundle, UserProfileBundle>() {
		@Override
		public UserProfileBundle convert(UserProfileBundle obj) {
			return obj;
		}
	};

	private static final UserProfileTable detailUserTable = UserProfileTable.create("TDetailUser", "tdu");
	/**
	 * One placeholder, bound to the user id compared against the userId column.
	 */
	private static final String selectByIdSql = String.format("SELECT %s FROM %s WHERE %s=?", detailUserTable, detailUserTable.getTableName(), detailUserTable.userId);
    private static final String dropSql = String.format("DROP TABLE %s",detailUserTable, detailUserTable.getTableName());
	private static final String countSql = String.format("SELECT COUNT FROM %s",detailUserTable, detailUserTable.getTableName());

	private final ProfileContext profileContext;
	
	@Override
	protected Table getTable() {
		return getDetailUserTable();
	}
	
	public DetailUserProvider(ProfileContext profileContext) {
		super(profileContext.getAudioClient());
		this.profileContext = profileContext;
	}
	
    protected UserProfileTable getDetailUserTable() {
        return detailUserTable;
    }
}
