/*
 * Opens the same cache.db connection as CacheDbFactory, but places it under the provider's user
 * directory instead of its data directory.
 */
package com.zenvitor.android.cache;

import java.util.List;

public class CacheDbPathFactory extends CacheDbFactory {
	public CacheDbPathFactory(DbFactoryProvider provider) {
		super(provider);
	}

	@Override
	protected List<String> getPathParts() {
		return toPathList(getProvider().getUserDir());
	}
}
