/*
 * Keeps a concurrent map from user id to a TimedValue holding a profile, its priority and an
 * expiry deadline taken from System.nanoTime. register stores a profile for 30 minutes and
 * replaces any entry for that user. prefill seeds proxies for 15 seconds at MEDIUM priority, but
 * only while the map is empty. find returns an entry only if it is unexpired and its priority is
 * not lower than the one asked for; stale entries stay in the map.
 */
package com.zenvitor.android.chat.db;

import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.UProfileProxy;
import com.zenvitor.android.entities.profile.loading.Priority;
import com.zenvitor.android.entities.profile.loading.TimedValue;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

class ProfileCache {
	private static final long sessionTimeout = TimeUnit.NANOSECONDS.convert(30L, TimeUnit.MINUTES);
	private static final long proxyTimeout = TimeUnit.NANOSECONDS.convert(15L, TimeUnit.SECONDS);

	private final ConcurrentHashMap<String, TimedValue> entries = new ConcurrentHashMap<String, TimedValue>();

	TimedValue register(ProfileAccessor profile, Priority priority) {
		TimedValue val = new TimedValue(System.nanoTime() + sessionTimeout);
		val.setValue(profile);
		val.setPriority(priority);
		entries.put(profile.getUserId(), val);
		return val;
	}

	TimedValue find(String userId, Priority priority) {
		TimedValue val = entries.get(userId);
		if (val != null) {
			if (val.isExpired() || val.getPriority().isLowerThan(priority))
				val = null;
		}
		return val;
	}

	void prefill(Collection<UProfileProxy> lst) {
		if (!entries.isEmpty())
			return;

		for (UProfileProxy item : lst) {
			TimedValue val = new TimedValue(System.nanoTime() + proxyTimeout);
			val.setValue(item);
			val.setPriority(Priority.MEDIUM);
			// putIfAbsent keeps the first proxy for a repeated user id and never replaces an entry
			// registered in the meantime.
			entries.putIfAbsent(item.getUserId(), val);
		}
	}
}
