package com.zenvitor.android.common.data_access_layer.connection;

import android.database.sqlite.SQLiteStatement;

/**
 * Binds one entity to a compiled statement for a batch run by DbRepository.
 */
public abstract class Binder<T> {

    public abstract String getSql();

    public abstract void bind(T entity, SQLiteStatement statement);

    /**
     * Called after the statement ran for the entity, with the id of the inserted row.
     */
    public void onExecuted(T entity, int id) {
    }
}
