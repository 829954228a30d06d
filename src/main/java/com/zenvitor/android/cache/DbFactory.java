/*
 * Serves as a template for opening DbConnection objects. createConnection gathers path parts and
 * wraps them with the app Context in a DbLocation. It builds an IDbContext from the database name
 * and subdirectory, then hands these and the version to the subclass's createDbConnection.
 * Subclasses must supply the file name and connection type. They may override the path parts,
 * subdirectory, version or context object, which default to the provider's data directory, an
 * empty subdirectory and version 1.
 */
package com.zenvitor.android.cache;

import android.content.Context;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IConnectionFactory;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.connection.LocalDbContext;
import com.zenvitor.android.common.help_classes.ContextHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class DbFactory implements IConnectionFactory {

    private final DbFactoryProvider provider;

    public DbFactory(DbFactoryProvider provider) {
        this.provider = provider;
    }

    protected DbFactoryProvider getProvider() {
        return provider;
    }

    public DbConnection createConnection() {
        List<String> pathes = getPathParts();
        DbLocation dbLocation = new DbLocation(getAppContext(), pathes);
        return createDbConnection(dbLocation, createDbContext(getDbName(), getSubDirectory()), getVersion());
    }

    /**
     * Uses the given path instead of getPathParts, so overridden path parts are ignored on this
     * route.
     */
    public DbConnection createConnection(String relativePath) {
        DbLocation dbLocation = new DbLocation(getAppContext(), toPathList(relativePath));
        return createDbConnection(dbLocation, createDbContext(getDbName(), getSubDirectory()), getVersion());
    }

    protected Context getAppContext() {
        return ContextHelper.getContext();
    }

    protected List<String> getPathParts() {
        return toPathList(getProvider().getDataDir());
    }

    protected abstract DbConnection createDbConnection(DbLocation dbLocation, IDbContext dbContext, int version);

    protected abstract String getDbName();

    protected String getSubDirectory() {
        return "";
    }

    protected int getVersion() {
        return 1;
    }

    protected IDbContext createDbContext(String dbName, String directory) {
        return new LocalDbContext(dbName, directory);
    }

    /**
     * A null or empty path yields an empty list rather than a list holding an empty entry.
     */
    protected List<String> toPathList(String relativePath) {
        List<String> dataDir = new ArrayList<String>();
        if (relativePath != null && !relativePath.isEmpty())
            dataDir.add(relativePath);
        return dataDir;
    }

}
