/*
 * Base IDbContext holding a name, a storage path, a tag and an owner. Constructing one creates the
 * storage folder and ignores any mkdirs failure.
 */
package com.zenvitor.android.common.data_access_layer.connection;

import java.io.File;

public abstract class DbContext implements IDbContext {

	private String name;
	private String storage;
	/**
	 * The tag stays empty, and owner stays 0, when the two-argument constructor is used.
	 */
	private String tag = "";
	private int owner;
	
	protected DbContext(String name, String storage, String tag, int owner) {
		this(name, storage);
		this.tag = tag;
		this.owner = owner;
	}
	
	protected DbContext(String name, String storage) {
		this.name = name;
		this.storage = storage;
		
		File folder = new File(storage);
		if (!folder.exists())
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
	}

	@Override
	public String getStorage() {
		return storage;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public int getOwner() {
		return owner;
	}
	
	
}
