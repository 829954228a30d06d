/*
 * Describes the product table's ten columns, numbered 1 to 10, and builds instances through create
 * with an optional index base.
 */
package com.zenvitor.android.db.tables;

import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.common.data_access_layer.providers.Column;

public class ProductTable extends BaseTable {
	public Column productId  	= new Column("product_id", 	    1);
	public Column title  		= new Column("title", 			2);
	public Column description  	= new Column("description", 	3);
	public Column image         = new Column("image",           4);
	public Column location      = new Column("location",        5);
	public Column version  		= new Column("version", 	    6);
	public Column state  		= new Column("state", 			7);
	public Column type  		= new Column("type", 	        8);
	public Column size  	    = new Column("size", 	        9);
   	public Column data  	    = new Column("data", 	        10);


	/**
	 * Public, but a table built directly with new never runs initColumns; create does both steps.
	 */
	public ProductTable(String table, String alias) {
		super(table, alias);
	}
	
	public static ProductTable create(String table, String alias) {
		return create(table, alias, 0);
	}
	
	/**
	 * indexBase is handed on to initColumns; the two-argument create passes 0.
	 */
	public static ProductTable create(String table, String alias, int indexBase) {
		ProductTable self = new ProductTable(table, alias);
		BaseTable.initColumns(self, indexBase);
		return self;
	}
}
