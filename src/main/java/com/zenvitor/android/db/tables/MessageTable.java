/*
 * Describes the message table's nineteen columns and builds instances through a single create
 * factory that calls initColumns without an index base.
 */
package com.zenvitor.android.db.tables;

import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

public class MessageTable extends BaseTable {
	/**
	 * The numbers run from 1 to 19 in declaration order; type1, type2 and type3 are separate
	 * columns.
	 */
	public Column messageId = new Column("message_id", 	1);
	public Column userId  	= new Column("user_id", 	2);
	public Column chatId  	= new Column("chat_id", 	3);
	public Column text  	= new Column("text", 		4);
	public Column data  	= new Column("data", 		5);
	public Column type1  	= new Column("type1", 		6);
	public Column type2  	= new Column("type2", 		7);
	public Column type3  	= new Column("type3", 		8);
	public Column state  	= new Column("state", 		9);
	public Column date  	= new Column("date", 		10);
	public Column role  	= new Column("role", 		11);
	public Column guid  	= new Column("guid", 		12);
	public Column status  	= new Column("status", 		13);
	public Column messageNumber  = new Column("message_number", 	14);
	public Column version  	= new Column("version", 	15);
	public Column hidden  	= new Column("hidden", 		16);
	public Column userUid 	= new Column("user_uid", 	17);
	public Column chatUid 	= new Column("chat_uid", 	18);
	public Column msgUid 	= new Column("msg_uid", 	19);


	/**
	 * Private, so instances only come from create, which runs initColumns after the field
	 * initializers have filled the Column fields.
	 */
	private MessageTable(String table, String alias) {
		super(table, alias);
	}

	/**
	 * Has no indexBase overload and calls the one-argument initColumns, like ChatTable.
	 */
	public static MessageTable create(String table, String alias){
		MessageTable self = new MessageTable(table, alias);
		BaseTable.initColumns(self);
		return self;
	}

}
