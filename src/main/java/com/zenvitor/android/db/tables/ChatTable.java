/*
 * Describes the chat table's columns: each Column pairs a column name with a position number, and
 * the create factory sets them up through BaseTable.initColumns.
 */
package com.zenvitor.android.db.tables;

import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

public class ChatTable extends BaseTable {
	/**
	 * The numbers run from 1 to 22 with no gaps; idColumn comes from BaseTable and is not declared
	 * here.
	 */
	public Column chatId  		= new Column("chat_id", 		1);
	public Column lastRead  	= new Column("last_read", 		2);
	public Column type  		= new Column("type", 			3);
	public Column typeArg  		= new Column("type_arg", 		4);
	public Column state  		= new Column("state", 			5);
	public Column parentId  	= new Column("parent_id", 		6);
	public Column version  		= new Column("version", 		7);
	public Column date  		= new Column("date", 			8);
	public Column data  		= new Column("data", 			9);
	public Column chatGuid      = new Column("chat_guid",       10);
	public Column lastView      = new Column("last_view",       11);
	public Column lpi  		    = new Column("lpi", 			12);
	public Column language  	= new Column("language", 		13);
	public Column firstMsgNumber  = new Column("first_msg_number", 14);
	public Column lastMsgNumber  = new Column("last_msg_number", 15);
	public Column lastMsgId  	= new Column("last_msg_id", 	16);
	public Column lastMsgTime  	= new Column("last_msg_time", 	17);
	public Column lastSeenMsgNumber  = new Column("last_seen_msg_number", 18);
	public Column lastSeenMsgTime  	= new Column("last_seen_msg_time", 	19);
	public Column deletedToMsgNumber= new Column("deleted_to_msg_number", 	20);
	public Column params  		    = new Column("params", 			        21);
	public Column localParams  	= new Column("local_params", 		22);


	/**
	 * Private, so instances only come from create, which runs initColumns after these field
	 * initializers have filled the Column fields.
	 */
	private ChatTable(String table, String alias) {
		super(table, alias);
	}

	/**
	 * Calls the one-argument initColumns and offers no indexBase overload, unlike most descriptors
	 * here.
	 */
	public static ChatTable create(String table, String alias){
		ChatTable self = new ChatTable(table, alias);
		BaseTable.initColumns(self);
		return self;
	}

}
