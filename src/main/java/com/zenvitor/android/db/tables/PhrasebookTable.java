/*
 * Describes the phrasebook table's three columns and builds instances through create with an
 * optional index base.
 */
package com.zenvitor.android.db.tables;

import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

public class PhrasebookTable extends BaseTable {

	/**
	 * These fields are final, so the Column objects cannot be replaced after construction.
	 */
	public final Column phrasebookId  	= new Column("phrasebook", 	    1);
	public final Column category  		= new Column("category", 	    2);
	public final Column phrase  		= new Column("phrase", 	        3);


	/**
	 * Public, but a direct new skips initColumns; create runs it once the fields exist.
	 */
	public PhrasebookTable(String table, String alias) {
		super(table, alias);
	}
	
	public static PhrasebookTable create(String table, String alias) {
		return create(table, alias, 0);
	}
	
	public static PhrasebookTable create(String table, String alias, int indexBase) {
		PhrasebookTable self = new PhrasebookTable(table, alias);
		BaseTable.initColumns(self, indexBase);
		return self;
	}



}
