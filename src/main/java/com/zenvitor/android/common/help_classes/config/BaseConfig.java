/*
 * Wraps one private SharedPreferences file, named by the subclass, behind typed protected getters
 * and setters for config subclasses. Most writers apply the change asynchronously, while
 * commitLong writes synchronously. putList flattens a list into a comma-separated string, and
 * getList rebuilds it through a converter the caller supplies.
 */
package com.zenvitor.android.common.help_classes.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.IConvert;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseConfig {
	private final SharedPreferences mPreferences;
	
	protected BaseConfig(Context context, String config) {
		// MODE_PRIVATE limits the file to this app, and config objects built with the same name
		// read and write the same stored values.
		mPreferences = context.getSharedPreferences(config, Context.MODE_PRIVATE);
	}
	
	protected int getInt(final String key, final int def) {
		return mPreferences.getInt(key, def);
	}
	
	protected void putInt(String key, int value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	protected long getLong(final String key, final long def) {
		return mPreferences.getLong(key, def);
	}
	
	protected void putLong(String key, long value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}
	
	@SuppressLint("CommitPrefEdits")
	protected void commitLong(String key, long value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(key, value);
		// Unlike putLong, commit writes synchronously on the calling thread, and its boolean
		// success result is discarded.
		editor.commit();
	}

	protected boolean getBoolean(String key, boolean def) {
		return mPreferences.getBoolean(key, def);
	}
	
	protected void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	protected String getString(String key, String def) {
		return mPreferences.getString(key, def);
	}
	
	protected void putString(String key, String value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Returns a fresh editor so a caller can batch several puts, and nothing is saved until the
	 * caller applies or commits it.
	 */
	protected SharedPreferences.Editor edit() {
		return mPreferences.edit();
	}

	// Stores the list as a comma-separated string, skipping empty and null items
	protected <T> void putList(String key, List<T> list) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < list.size(); ++i) {
			String strItem = String.valueOf(list.get(i));
			// String.valueOf turns a null element into "null", which is why that literal is also
			// skipped.
			if(TextUtils.isEmpty(strItem) || strItem.equals("null"))
				continue;
			sb.append(strItem);
			// The separator depends on the index, not on whether later items survive, so [a, null]
			// stores "a," while [null, b] stores "b". getList drops the empty piece.
			if(i+1 < list.size()) sb.append(",");
		}
		putString(key, sb.toString());
	}
	
	protected <T> List<T> getList(String key, IConvert<String, T> converter) {
		List<T> items = new ArrayList<T>();
		String str = getString(key, "");
		// A missing or empty key gives an empty list, never null.
		if(TextUtils.isEmpty(str))
			return items;
		for(String itemStr : str.split(",")) {
			if(TextUtils.isEmpty(itemStr))
				continue;
			// A converter may return null to reject an item, and such items are left out.
			T obj = converter.convert(itemStr);
			if(obj != null)
				items.add(obj);
		}
		return items;
	}

	protected void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// The preferences hold listeners only weakly, so the caller must keep its own reference
		// for callbacks to keep arriving.
		mPreferences.registerOnSharedPreferenceChangeListener(listener);
	}
}
