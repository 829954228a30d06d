package com.zenvitor.android.cache;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Context handed to the connections: database names resolve inside the directory made of the path
 * parts, the first part under the app's database directory. With no parts the app's own database
 * directory is used.
 */
public class DbLocation extends ContextWrapper {
	private final List<String> pathParts;

	public DbLocation(Context context, List<String> pathParts) {
		super(context);
		this.pathParts = pathParts == null ? new ArrayList<String>() : new ArrayList<String>(pathParts);
	}

	public File getDirectory() {
		if (pathParts.isEmpty())
			return null;
		File dir = getBaseContext().getDatabasePath(pathParts.get(0));
		for (int i = 1; i < pathParts.size(); i++)
			dir = new File(dir, pathParts.get(i));
		return dir;
	}

	@Override
	public File getDatabasePath(String name) {
		File dir = getDirectory();
		if (dir == null || name.startsWith(File.separator))
			return super.getDatabasePath(name);
		if (!dir.exists())
			//noinspection ResultOfMethodCallIgnored
			dir.mkdirs();
		return new File(dir, name);
	}

	@Override
	public boolean deleteDatabase(String name) {
		return SQLiteDatabase.deleteDatabase(getDatabasePath(name));
	}
}
