/*
 * Describes the user data table's seven columns and builds instances through create with an
 * optional index base.
 */
package com.zenvitor.android.db.tables;

import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

public class UserDataTable extends BaseTable {
    /**
     * The seven columns are declared in one statement and numbered 1 to 7 in order.
     */
    public Column userId = new Column("user_id", 1), privateBase = new Column("private_base", 2),
            publicBase = new Column("public_base", 3), publicSocial = new Column("public_social", 4),
            privateSocial = new Column("private_social", 5), versions = new Column("versions", 6), state = new Column(
            "state", 7);

    /**
     * Private, so instances only come from create, which runs initColumns after the Column fields
     * are assigned.
     */
    private UserDataTable(String table, String alias) {
        super(table, alias);
    }

    public static UserDataTable create(String table, String alias) {
        return UserDataTable.create(table, alias, 0);
    }

    public static UserDataTable create(String table, String alias, int indexBase) {
        UserDataTable self = new UserDataTable(table, alias);
        BaseTable.initColumns(self, indexBase);
        return self;
    }
}
