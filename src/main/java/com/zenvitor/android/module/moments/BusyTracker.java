/*
 * Tracks which moment ids are being loaded or synced for one profile and tells registered
 * listeners when loads start or stop. checkAndLoad marks an id busy and starts a LikeListTask. The
 * task's callback, or the entity cache listener, later clears the id. Two synchronized sets hold
 * the state: busyIds holds every id in flight, and pendingIds holds the subset whose load has not
 * yet returned items. getStatus reads busyIds first and falls back to the locked entry in the
 * profile's entity cache.
 */
package com.zenvitor.android.module.moments;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.entries.EntryManager;
import com.zenvitor.android.entities.entries.IdentifiedBase;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.contracts.IdAndDate;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.tasks.LikeListTask;
import com.zenvitor.android.module.moments.tasks.TaskMomentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BusyTracker extends ProfileHolder {

	public static interface Listener {
		void onStart();
		void onEnd();
	}

	public static enum Status2 {No, Yes, Busy}

	/**
	 * Registered on the entity cache in the constructor; a code-3 event for an id with no
	 * settings, or with order 0, releases that id from both sets.
	 */
	private final IdentifiedBase chatListener = new IdentifiedBase() {
		@Override
		public void process(String id, int code, UserSettings settings) {
			if (code == 3 && (null == settings || settings.getOrder() == 0))
				markDone(id);
		}
	};
	/**
	 * An id stays in busyIds after markPending removes it from pendingIds, so pendingIds.size()
	 * counts only loads that have produced no items yet.
	 */
	private final Set<String> busyIds = new HashSet<String>();
	private final Set<String> pendingIds = new HashSet<String>();
	private final List<Listener> listeners = new ArrayList<BusyTracker.Listener>();

	BusyTracker(ProfileContext pAccount) {
		super(pAccount);
		getChatState().addListener(chatListener);
	}

	private EntryManager getChatState(){
		return getProfile2().getEntityCache();
	}
	
	/**
	 * With a new session, the limit check counts stored entries plus still-pending loads. For
	 * example, with a limit of 500, 490 entries and 10 pending, 500 <= 500 holds, so listeners get
	 * onEnd and nothing is loaded.
	 */
	void checkAndLoad(final String momentId, boolean newSession) {
		if(newSession){
			int total = getChatState().countEntries(getProfile2().getId());
			if(MomentsManager.getSyncLimit() <= total + pendingCount()){
				notifyEnd();
				return;
			}
			
		}
		// markBusy returns false when the id is already busy, so a second call for the same id
		// starts no second task.
		if (markBusy(momentId)) {
			notifyStart();
			MomentLoadListener<IdAndDate> listener = new MomentLoadListener<IdAndDate>() {
				@Override
				public void onPageLoaded(List<IdAndDate> items, boolean isFinal) {
					super.onListLoaded(items);
					// Non-empty results only drop the id from pendingIds, which leaves it busy; an
					// empty page releases it fully.
					if (null != items && !items.isEmpty()) {
						markPending(momentId);
					} else
						markDone(momentId);
				}
				
				@Override
				public void onError(TaskMomentException e) {
					super.onError(e);
					markDone(momentId);
					// Status 1 also ends the session for listeners, while any other error only
					// releases the id.
					if(e != null && e.status == 1){
						notifyEnd();
					}
				}
			};
			new LikeListTask(getProfile2(), newSession, listener).withTagsJson(momentId).submit();
		}
	}

	synchronized void addListener(Listener l) {
		listeners.add(l);
	}

	synchronized void removeListener(Listener l) {
		listeners.remove(l);
	}

	private synchronized void notifyStart() {
		for (Listener l : listeners)
			l.onStart();
	}
	
	private synchronized void notifyEnd() {
		for (Listener l : listeners)
			l.onEnd();
	}

	/**
	 * A busy id wins over any cached state; otherwise a missing entry means No, order 0 means Yes,
	 * and any other order is also reported as Busy.
	 */
	Status2 getStatus(String momentId) {
		Status2 status;
		if (busyIds.contains(momentId)) {
			status = Status2.Busy;
		} else {
			UserSettings state = fetchChatState(momentId);
			if (state == null)
				status = Status2.No;
			else if (state.getOrder() == 0)
				status = Status2.Yes;
			else
				status = Status2.Busy;
		}
		return status;
	}

	/**
	 * Lookup exceptions are logged and treated as a missing entry, so getStatus answers No.
	 */
	private UserSettings fetchChatState(String momentId) {
		UserSettings state = null;
		try {
			state = getProfile2().getEntityCache().getLockedEntry(getProfile2().getId(), momentId);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return state;
	}

	/**
	 * The id is added to pendingIds even when it was already busy; only the return value tells the
	 * caller whether a new load is needed.
	 */
	synchronized boolean markBusy(String momentId) {
		pendingIds.add(momentId);
		return busyIds.add(momentId);
	}

	synchronized void markDone2(Collection<String> momentIds) {
		pendingIds.removeAll(momentIds);
		busyIds.removeAll(momentIds);
	}
	
	/**
	 * Runs inside this object's monitor, so listener callbacks fired from here run while the lock
	 * is held.
	 */
	private synchronized void markDone(String momentId){
		busyIds.remove(momentId);
		pendingIds.remove(momentId);
		notifyStart();
	}

	private synchronized void markPending(String momentId){
		pendingIds.remove(momentId);
	}
	
	private synchronized int pendingCount(){
		return pendingIds.size();
	}
}
