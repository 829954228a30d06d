package com.zenvitor.android.cache;

import android.content.Context;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;

/**
 * item.db of one product, kept in the product's own directory; its tables come with the product's data.
 */
public class ItemDbConnection extends DbConnection {
	public ItemDbConnection(Context context, IDbContext dbContext, int version) {
		super(context, dbContext, version);
	}
}
