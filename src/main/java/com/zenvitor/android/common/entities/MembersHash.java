/*
 * Lazily built enum-keyed map that an initializer fills on first get; reset drops it, so the next
 * get runs the initializer again.
 */
package com.zenvitor.android.common.entities;

import java.util.HashMap;
import java.util.Map;

public class MembersHash extends Members {
	
	private final Object lock = new Object();
	private volatile Map<Enum, Object> map;
	private final IActionInit initializer;
	public interface IActionInit{
		void init(Map<Enum, Object> map);
	}

	public MembersHash(IActionInit initializer) {
		this.initializer = initializer;
		map = null;
	}

	/**
	 * A key the initializer did not store returns null; the cast to T is unchecked.
	 */
	public <T> T get(Enum key) {
		if (map == null) 
			ensureInitialized();
		
		return  (T)map.get(key);
		
	}

	public void reset() {
		map = null;
	}
	
	private void ensureInitialized() {
		synchronized (lock) {
			if (map == null) {
				Map<Enum, Object> fresh = new HashMap<Enum, Object>();
				initializer.init(fresh);
				map = fresh;
			}
		}
		
	}

	
}
