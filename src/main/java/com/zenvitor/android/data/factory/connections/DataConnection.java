package com.zenvitor.android.data.factory.connections;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-profile holder of cached data values; the profile source owns one and clears it when its
 * connections close.
 */
public class DataConnection {
	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	public void clear() {
		values.clear();
	}
}
