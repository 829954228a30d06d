package com.zenvitor.android.db.tables;

import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

public class PendingOperationTable extends BaseTable {
    /**
     * Thirteen columns are declared in one statement, and their numbers set the column order.
     */
    public Column globalId = new Column("global_id", 1),
            type = new Column("type", 2),
            count = new Column("count", 3),
            type2 = new Column("type2", 4),
            dependsOn = new Column("depends_on", 5),
            channel = new Column("channel", 6),
            marker = new Column("marker", 7),
            sender = new Column("sender", 8),
            data = new Column("data", 9),
            token = new Column("token", 10),
            state = new Column("state", 11),
            origin = new Column("origin", 12),
            notification = new Column("notification", 13);

    /**
     * The protected constructor allows subclasses. Only create runs initColumns, with base 0 or a
     * given offset for joins.
     */
    protected PendingOperationTable(String table, String alias) {
        super(table, alias);
    }

    public static PendingOperationTable create(String table, String alias) {
        return create(table, alias, 0);
    }

    public static PendingOperationTable create(String table, String alias, int indexBase) {
        PendingOperationTable self = new PendingOperationTable(table, alias);
        BaseTable.initColumns(self, indexBase);
        return self;
    }
}
