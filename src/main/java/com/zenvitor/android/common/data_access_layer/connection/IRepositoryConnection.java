/*
 * Opens and closes a SQLite database and tells which database it is.
 */
package com.zenvitor.android.common.data_access_layer.connection;

import android.database.sqlite.SQLiteDatabase;

public interface IRepositoryConnection {
    SQLiteDatabase openDatabase();

    IDbContext getDbContext();

    void close();
}
