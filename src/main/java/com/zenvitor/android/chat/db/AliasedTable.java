/*
 * Table subclass offering only the name-plus-alias constructor, handing both straight to Table.
 */
package com.zenvitor.android.chat.db;

import com.zenvitor.android.common.data_access_layer.providers.Table;

public class AliasedTable extends Table {
	protected AliasedTable(String sTableName, String sTableAlias) {
		super(sTableName, sTableAlias);
	}
}
