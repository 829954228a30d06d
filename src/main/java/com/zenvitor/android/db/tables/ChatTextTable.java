package com.zenvitor.android.db.tables;

import android.text.TextUtils;

import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

import java.util.ArrayList;
import java.util.List;

public class ChatTextTable extends BaseTable {
	public Column userId  	= new Column("user_id", 	1);
	public Column chatId  	= new Column("chat_id", 	2);
	public Column lng  		= new Column("lng", 		3);
	public Column txt  		= new Column("txt", 		4);
	
	private String insertSql = null;
	
	public ChatTextTable(String table, String alias) {
		super(table, alias);
	}
	
	public static ChatTextTable create(String table, String alias) {
		return ChatTextTable.create(table, alias, 0);
	}
	
	public static ChatTextTable create(String table, String alias, int indexBase) {
		ChatTextTable self = new ChatTextTable(table, alias);
		BaseTable.initColumns(self, indexBase);
		return self;
	}

	/**
	 * Builds the insert statement once and caches it in insertSql. It uses the bare table name
	 * and column names, with no alias, and one placeholder per entry in columns. For example, four
	 * entries give VALUES (?,?,?,?).
	 */
	@Override
	public String getInsertSql() {
		if (insertSql == null) {
			List<Column> columns = this.columns;
			List<String> columnNames = new ArrayList<String>(columns.size()); 
			List<String> questionSymbols = new ArrayList<String>(columns.size());
			for(Column c : columns) {
				columnNames.add(c.name);
				questionSymbols.add("?");
			}

			insertSql = String.format("INSERT INTO %s (%s) VALUES (%s)", 
					tableName, 
					TextUtils.join(",", columnNames),
					TextUtils.join(",", questionSymbols));
		}
		return insertSql;
	}
}
