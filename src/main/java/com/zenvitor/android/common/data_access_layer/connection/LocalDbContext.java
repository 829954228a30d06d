/*
 * Concrete DbContext that only forwards both constructors, so creating one also creates its
 * storage folder.
 */
package com.zenvitor.android.common.data_access_layer.connection;

public class LocalDbContext extends DbContext {
	public LocalDbContext(String name, String storage) {
		super(name, storage);
	}

	public LocalDbContext(String name, String storage, String tag, int owner) {
		super(name, storage, tag, owner);
	}

}
