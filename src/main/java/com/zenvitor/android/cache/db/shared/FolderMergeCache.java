/*
 * Merge cache subclass whose constructor only forwards the connector to MergeCache.
 */
package com.zenvitor.android.cache.db.shared;

import com.zenvitor.android.cache.DbFactoryProvider;

public class FolderMergeCache extends MergeCache {
    public FolderMergeCache(DbFactoryProvider connector) {
        super(connector);
    }
}
