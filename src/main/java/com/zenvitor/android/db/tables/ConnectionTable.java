/*
 * Describes the connection table's nine columns and builds instances through create with an
 * optional index base.
 */
package com.zenvitor.android.db.tables;

import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

public class ConnectionTable extends BaseTable {
    /**
     * All nine columns are declared in one statement and numbered 1 to 9 in order.
     */
    public Column userA = new Column("user_a", 1), userB = new Column("user_b", 2), type = new Column("type", 3),
            uuid = new Column("uuid", 4), date = new Column("date", 5), state = new Column("state", 6),
            protocol = new Column("protocol", 7), data = new Column("data", 8), action = new Column("action", 9);

    /**
     * Protected, so subclasses can extend it; create runs initColumns once the fields exist.
     */
    protected ConnectionTable(String table, String alias) {
        super(table, alias);
    }

    public static ConnectionTable create(String table, String alias) {
        return create(table, alias, 0);
    }

    public static ConnectionTable create(String table, String alias, int indexBase) {
        ConnectionTable self = new ConnectionTable(table, alias);
        BaseTable.initColumns(self, indexBase);
        return self;
    }
}
