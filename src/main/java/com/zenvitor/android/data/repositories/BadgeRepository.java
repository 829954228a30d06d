package com.zenvitor.android.data.repositories;

import com.zenvitor.android.cache.DbFactoryProvider;

/**
 * The profile's badge store, opened on the profile's local source. It holds no query of its own yet.
 */
public class BadgeRepository {
	private final DbFactoryProvider provider;

	public BadgeRepository(DbFactoryProvider provider) {
		this.provider = provider;
	}
}
