package com.zenvitor.android.common.data_access_layer.connection;

/**
 * Names a database and the folder it is stored in.
 */
public interface IDbContext {
    String getName();

    String getStorage();
}
