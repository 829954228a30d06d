package com.zenvitor.android.data.repositories;

import com.zenvitor.android.cache.DbFactoryProvider;

/**
 * The profile's counter store, opened on the profile's local source. It holds no query of its own yet.
 */
public class CounterRepository {
	private final DbFactoryProvider provider;

	public CounterRepository(DbFactoryProvider provider) {
		this.provider = provider;
	}
}
