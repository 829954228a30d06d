package com.zenvitor.android.cache;

import com.zenvitor.android.cache.connection.repository.CacheRepository;
import com.zenvitor.android.cache.connection.repository.DownloadsRepository;
import com.zenvitor.android.cache.connection.repository.LocalRepository;
import com.zenvitor.android.cache.connection.repository.MasterRepository;
import com.zenvitor.android.common.data_access_layer.connection.IRepositoryConnection;

/**
 * Supplies the directories and pooled connections the factories use. getDataDir is the default
 * database location; getUserDir and getTempDir serve subclass overrides.
 */
public interface DbFactoryProvider {

    LocalRepository getLocalRepository();

    MasterRepository getMasterRepository();

    CacheRepository getCacheRepository();

    DownloadsRepository getDownloadsRepository();

    IRepositoryConnection getConnection(int connectionId);

    IRepositoryConnection getConnectionWithFactory(int connectionId, DbFactory dbFactory);

    String getDataDir();

    String getUserDir();

    void removeConnection(int connectionId);

    String getTempDir();
}
