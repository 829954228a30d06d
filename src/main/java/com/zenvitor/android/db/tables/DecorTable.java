/*
 * Describes the decor table's sixteen columns, numbered 1 to 16, and builds instances only through
 * create with an explicit index base.
 */
package com.zenvitor.android.db.tables;

import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

public class DecorTable  extends BaseTable {
	public Column decorId = new Column("decor_id", 	1);
	public Column parentId  = new Column("parent_id", 2);
	public Column userId  = new Column("user_id", 	3);
	public Column chatId  = new Column("chat_id", 	4);
	public Column name  = new Column("name", 		5);
	public Column data  = new Column("data", 		6);
	public Column type  = new Column("type", 		7);
	public Column subType  = new Column("sub_type", 8);
	public Column state  = new Column("state", 		9);
	public Column date  = new Column("date", 		10);
	public Column status  = new Column("status", 	11);
	public Column guid  = new Column("guid", 		12);
	public Column messageNumber  = new Column("message_number", 13);
	public Column version  = new Column("version", 	14);
	public Column userUid = new Column("user_uid",  15);
	public Column chatUid = new Column("chat_uid",  16);


	/**
	 * Private, so instances only come from create, which runs initColumns after these Column
	 * fields are assigned.
	 */
	private DecorTable(String table, String alias) {
		super(table, alias);
	}

	/**
	 * This is the only factory, so callers pass indexBase explicitly, 0 when no columns of another
	 * table come first in the row.
	 */
	public static DecorTable create(String table, String alias, int indexBase) {
		DecorTable self =  new DecorTable(table, alias);
		BaseTable.initColumns(self, indexBase);
		return self;
	}

}
