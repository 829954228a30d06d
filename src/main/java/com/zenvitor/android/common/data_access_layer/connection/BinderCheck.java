/*
 * Callbacks for DbRepository.insertAllChecked: the SQL to compile, a per-entity bind and veto, and
 * the inserted row id.
 */
package com.zenvitor.android.common.data_access_layer.connection;

import android.database.sqlite.SQLiteStatement;

public abstract class BinderCheck<T> {

    public abstract String getSql();
    public void onInserted(T entity, int id){
    }
    public abstract boolean bindAndCheck(T entity, SQLiteStatement stmt);
}
