/*
 * Base for the table classes in these providers; both constructors pass a name, or a name and
 * alias, straight to Table.
 */
package com.zenvitor.android.chat.db;

import com.zenvitor.android.common.data_access_layer.providers.Table;

public class BaseTable  extends Table {

	protected BaseTable(String sTableName) {
		super(sTableName);
	}
	
	protected BaseTable(String sTableName, String sTableAliase) {
		super(sTableName, sTableAliase);
	}

}
