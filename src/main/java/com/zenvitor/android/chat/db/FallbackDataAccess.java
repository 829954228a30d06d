/*
 * Base for data access classes that use connection id -1 and, when the provider lacks that
 * connection, open it through a MasterDbFactory.
 */
package com.zenvitor.android.chat.db;

import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.cache.MasterDbFactory;

abstract class FallbackDataAccess extends BaseDao {

    protected FallbackDataAccess(DbFactoryProvider provider) {
        super(provider);
    }

    @Override
    protected int getConnectionId() {
        return -1;
    }

    @Override
    protected DbFactory createHelper(DbFactoryProvider provider) {
        return new MasterDbFactory(provider);
    }
}
