/*
 * Describes the user profile table's seven columns on top of AliasedTable rather than BaseTable,
 * and builds instances through create with an optional index base.
 */
package com.zenvitor.android.db.tables;

import com.zenvitor.android.chat.db.AliasedTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

public class UserProfileTable extends AliasedTable {
    /**
     * Column names are used exactly as written here, including host_detals and travel_detals,
     * since they must match the stored schema.
     */
    public Column userId = new Column("user_id", 1), userProfile = new Column("user_profile", 2),
            hostDetails = new Column("host_detals", 3), travelDetails = new Column("travel_detals", 4),
            reviewInfos = new Column("review_infos", 5), userGallery = new Column("user_gallery", 6),
            versions = new Column("versions", 7);

    private UserProfileTable(String table, String alias) {
        super(table, alias);
    }

    public static UserProfileTable create(String table, String alias) {
        return UserProfileTable.create(table, alias, 0);
    }

    public static UserProfileTable create(String table, String alias, int indexBase) {
        UserProfileTable self = new UserProfileTable(table, alias);
        // initColumns is called unqualified, so it resolves to the one visible through
        // AliasedTable.
        initColumns(self, indexBase);
        return self;
    }
}
