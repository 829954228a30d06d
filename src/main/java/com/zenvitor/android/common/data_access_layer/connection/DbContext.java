package com.zenvitor.android.common.data_access_layer.connection;

import java.io.File;

public abstract class DbContext implements IDbContext {

	private String name;
	private String storage;
	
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
	
	
}
