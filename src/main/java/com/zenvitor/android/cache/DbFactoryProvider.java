/*
 * Gives the database factories their shared directories and hands out connections. These include
 * typed accessors for four fixed databases, lookup by integer id, lookup by id together with a
 * DbFactory, and removal by id.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.IRepositoryConnection;
import com.zenvitor.android.data.factory.connections.DataConnection;
import com.zenvitor.android.data.factory.connections.InfoConnection;
import com.zenvitor.android.data.factory.connections.LocationConnection;
import com.zenvitor.android.data.factory.connections.MediaConnection;

public interface DbFactoryProvider {

    InfoConnection getInfoConnection();

    DataConnection getDataConnection();

    LocationConnection getLocationConnection();

    MediaConnection getMediaConnection();

    IRepositoryConnection getConnection(int connectionId);

    IRepositoryConnection getConnectionWithFactory(int connectionId, DbFactory dbFactory);

    String getDataDir();

    String getUserDir();

    void removeConnection(int connectionId);

    /**
     * ItemDbFactory uses this as the parent of each item's subdirectory.
     */
    String getTempDir();
}
