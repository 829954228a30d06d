package com.zenvitor.android.data.repositories;

import com.zenvitor.android.cache.DbFactoryProvider;

/**
 * The profile's contact store, opened on the profile's local source. It holds no query of its own yet.
 */
public class ContactRepository {
	private final DbFactoryProvider provider;

	public ContactRepository(DbFactoryProvider provider) {
		this.provider = provider;
	}
}
