/*
 * Describes the pending-operation table's thirteen columns and builds instances through create
 * with an optional index base.
 */
package com.zenvitor.android.db.tables;

import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

public class PendingOperationTable extends BaseTable {
    /**
     * Upper-case field names, declared in one statement and numbered 1 to 13 in order.
     */
    public Column GLOBAL_ID = new Column("global_id", 1),
            TYPE = new Column("type", 2),
            COUNT = new Column("count", 3),
            TYPE2 = new Column("type2", 4),
            DEPENDS_ON = new Column("depends_on", 5),
            CHANNEL = new Column("channel", 6),
            MARKER = new Column("marker", 7),
            SENDER = new Column("sender", 8),
            DATA = new Column("data", 9),
            TOKEN = new Column("token", 10),
            STATE = new Column("state", 11),
            ORIGIN = new Column("origin", 12),
            NOTIFICATION = new Column("notification", 13);

    /**
     * Protected, so subclasses can extend it; a table built directly skips the initColumns step
     * that create performs.
     */
    protected PendingOperationTable(String table, String alias) {
        super(table, alias);
    }

    public static PendingOperationTable create(String table, String alias) {
        return create(table, alias, 0);
    }

    /**
     * The two-argument create uses base 0.
     */
    public static PendingOperationTable create(String table, String alias, int indexBase) {
        PendingOperationTable self = new PendingOperationTable(table, alias);
        BaseTable.initColumns(self, indexBase);
        return self;
    }
}
