/*
 * Describes the command table's ten columns, numbered 1 to 10, and builds instances through
 * create, which applies an index base.
 */
package com.zenvitor.android.db.tables;

import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

public class CommandTable extends BaseTable {
	public Column command = new Column("command", 1);
	public Column type = new Column("type", 2);
	public Column memberA = new Column("member_a", 3);
	public Column memberB = new Column("member_b", 4);
	public Column data = new Column("data", 5);
	public Column channel = new Column("channel", 6);
	public Column globalId = new Column("global_id", 7);
	public Column version = new Column("version", 8);
	public Column transactionId = new Column("transaction_id", 9);
	public Column state = new Column("state", 10);
	
	/**
	 * Public, but a table built directly with new never goes through initColumns; create does both
	 * steps.
	 */
	public CommandTable(String table, String alias) {
		super(table, alias);
	}
	
	public static CommandTable create(String table, String alias) {
		return CommandTable.create(table, alias, 0);
	}
	
	/**
	 * The two-argument create passes base 0.
	 */
	public static CommandTable create(String table, String alias, int indexBase) {
		CommandTable self = new CommandTable(table, alias);
		initColumns(self, indexBase);
		return self;
	}
}
