package com.zenvitor.android.common.data_access_layer.connection;

/**
 * Names a database and the folder it is stored in, and the item (tag and id) whose data it holds.
 */
public interface IDbContext {
    String getName();

    String getStorage();

    String getTag();

    int getOwner();
}
