/*
 * Serves moment counts from a per-id cache and sends a MomentCountsTask for an id only when no
 * fetch for it is already waiting. Callers hand fetch a callback; a fresh cached value is returned
 * at once, and otherwise the callback is queued in pendingCallbacks under the id. Every task
 * shares one listener, which stores each returned value with its arrival time, answers and clears
 * the waiting callbacks for that id, and then drops expired entries.
 */
package com.zenvitor.android.module.moments;

import android.util.Pair;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.contracts.IMomentCounts;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.tasks.MomentCountsTask;
import com.zenvitor.android.module.moments.tasks.TaskMomentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches moment counts by id for five minutes. Concurrent fetches for the same id share one
 * MomentCountsTask request and are all answered when it returns.
 */
class MomentCache extends ProfileHolder {
	MomentCache(ProfileContext pAccount) {
		super(pAccount);
	}
	
	/**
	 * A single instance is passed to every MomentCountsTask; results are routed to callers by the
	 * keys of the returned map, not by the request that produced them.
	 */
	private final MomentLoadListener<IMomentCounts> listener = new MomentLoadListener<IMomentCounts>() {
		@Override
		public void onMapLoaded(Map<String, IMomentCounts> values) {
			super.onMapLoaded(values);
			onMomentsLoaded(values);
		}

		@Override
		public void onError(TaskMomentException error) {
			super.onError(error);
			onMomentsFailed(error);
		}
	};
	private final Map<String, List<MomentLoadListener<IMomentCounts>>> pendingCallbacks = new HashMap<String, List<MomentLoadListener<IMomentCounts>>>();
	private final Map<String, Pair<Long, IMomentCounts>> timedCache = new HashMap<String, Pair<Long, IMomentCounts>>();

	/**
	 * All entries in one response share the same timestamp. The expiry sweep runs even when the
	 * response is empty or null.
	 */
	private void onMomentsLoaded(Map<String, IMomentCounts> values) {
		if (null != values && !values.isEmpty()) {
			long currentTimestamp = System.currentTimeMillis();
			for (Map.Entry<String, IMomentCounts> entry : values.entrySet()) {
				timedCache.put(entry.getKey(), new Pair<Long, IMomentCounts>(currentTimestamp, entry.getValue()));
				notifyPending(entry);
			}
		}
		evictExpired();
	}

	/**
	 * The error names no id, so every waiting callback gets it. The pending lists are cleared
	 * first, so the next fetch of an id, even from one of these callbacks, sends a new request.
	 */
	private void onMomentsFailed(TaskMomentException error) {
		List<List<MomentLoadListener<IMomentCounts>>> failed = new ArrayList<List<MomentLoadListener<IMomentCounts>>>(pendingCallbacks.values());
		pendingCallbacks.clear();
		for (List<MomentLoadListener<IMomentCounts>> pending : failed)
			for (MomentLoadListener<IMomentCounts> callback : pending)
				if (null != callback)
					callback.onError(error);
	}

	private void notifyPending(Map.Entry<String, IMomentCounts> entry) {
		List<MomentLoadListener<IMomentCounts>> pending = pendingCallbacks.get(entry.getKey());
		if (null != pending && !pending.isEmpty()) {
			Map<String, IMomentCounts> map = new HashMap<String, IMomentCounts>();
			map.put(entry.getKey(), entry.getValue());
			// Iterating from the end lets remove(i) shrink the list without shifting the entries
			// still to be visited; each callback receives its own one-entry map.
			for (int i = pending.size() - 1; i >= 0; --i) {
				MomentLoadListener<IMomentCounts> callback = pending.get(i);
				if (null != callback)
					callback.onMapLoaded(map);
				pending.remove(i);
			}
			pendingCallbacks.remove(entry.getKey());
		}
	}

	/**
	 * An entry is kept only when its timestamp lies in [now - 300000 ms, now]; timestamps in the
	 * future, for example after a clock change, are evicted as well.
	 */
	private void evictExpired() {
		long currentTimestamp = System.currentTimeMillis();
		long fiveMinutesBefore = currentTimestamp - 5 * 60 * 1000;
		List<Pair<Long, IMomentCounts>> cloneList = new ArrayList<Pair<Long, IMomentCounts>>(timedCache.values());
		for (Pair<Long, IMomentCounts> item : cloneList) {
			if (!(currentTimestamp < item.first || item.first < fiveMinutesBefore)) {
				continue;
			}
			// Removal is keyed by the value's getUid(), so an entry is only evicted when that uid
			// matches the map key it was stored under.
			timedCache.remove(item.second.getUid());
		}
	}

	/**
	 * A null listener is ignored outright. clean=true drops the cached value first, which forces a
	 * request unless one for this id is already waiting.
	 */
	void fetch(String momentId, MomentLoadListener<IMomentCounts> listener, boolean clean) {
		if (null == listener)
			return;
		if (clean)
			timedCache.remove(momentId);
		Pair<Long, IMomentCounts> pair = timedCache.get(momentId);
		if (pair != null) {
			long currentTimestamp = System.currentTimeMillis();
			boolean valid = true;
			valid = valid && currentTimestamp >= pair.first;
			// Example: a value stored at 1,000,000 ms and read at 1,200,000 ms is 200,000 ms old,
			// which is under 300,000, so it is served from the cache.
			valid = valid && pair.first >= currentTimestamp - 5 * 60 * 1000;
			if (valid) {
				Map<String, IMomentCounts> entry = new HashMap<String, IMomentCounts>();
				entry.put(pair.second.getUid(), pair.second);
				listener.onMapLoaded(entry);
				return;
			} else
				timedCache.remove(pair.second.getUid());
		}
		boolean isPending = true;
		List<MomentLoadListener<IMomentCounts>> pending = pendingCallbacks.get(momentId);
		if (null == pending) {
			isPending = false;
			pending = new ArrayList<MomentLoadListener<IMomentCounts>>();
			pendingCallbacks.put(momentId, pending);
		}
		// The same listener passed twice while a request is outstanding is queued once and called
		// back once.
		if (!pending.contains(listener))
			pending.add(listener);
		// Only the first caller for an id triggers the task; later callers piggyback on it until
		// the result or an error clears the list.
		if (!isPending)
			new MomentCountsTask(getProfile2(), this.listener).withMomentId(momentId).submit();
	}
}
