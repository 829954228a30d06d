/*
 * Builds one object from the cursor's current row; the database context is passed alongside.
 */
package com.zenvitor.android.common.data_access_layer.providers;

import android.database.Cursor;

import com.zenvitor.android.common.data_access_layer.connection.IDbContext;

public interface IEntryBuilder<T> {
	T build(Cursor c, IDbContext iDatabase);
}
