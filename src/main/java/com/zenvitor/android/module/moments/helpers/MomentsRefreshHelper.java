/*
 * Polls for new-item counts on a shared scheduled executor every five seconds. When a poll reports
 * new items, it fetches that many through a CommentsTask whose results go to the caller's
 * listener. start stores the arguments and schedules polling from a background thread. startCount
 * acts as a generation number so that only the latest start schedules, and unregister bumps it to
 * stop polling. Both requests are submitted through the profile's preferences executor, wrapped in
 * ValueTask.
 */
package com.zenvitor.android.module.moments.helpers;

import android.os.Looper;

import com.zenvitor.android.controller.ValueTask;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.contracts.GenericUniqueIdBase;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.module.moments.tasks.CommentsTask;
import com.zenvitor.android.module.moments.tasks.PagedRequestTask;
import com.zenvitor.android.servers.ThreadPools;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MomentsRefreshHelper  extends GenericUniqueIdBase<Moment> {
	private final static ScheduledExecutorService executor = ThreadPools.getScheduledExecutor();
	private RefreshArgs pending;
	private int startCount;
	private ScheduledFuture refreshFuture;	
	private PagedRequestTask task;
	/**
	 * Holds weak references keyed by listener unique id, so being registered here does not keep a
	 * listener alive. The map is written only from the main thread.
	 */
	private final Map<String, WeakReference<GenericUniqueIdBase<Moment>>> listeners = new HashMap<String, WeakReference<GenericUniqueIdBase<Moment>>>();
	private ProfileContext account;

	private MomentLoadListener<MomentCountsEntry> listener = new MomentLoadListener<MomentCountsEntry>() {

		@Override
		public void onListLoaded(List<MomentCountsEntry> values) {
			if(values == null || values.size() <= 0) 
				return;

			// Only the first counts entry is read. pending is read when this callback runs, so a
			// later start changes the query, tag and listener of the follow-up fetch. The fetch
			// uses offset 1 and a limit equal to the new count; for example, 3 new items gives a
			// limit of 3.
			MomentCountsEntry entry = values.get(0);
			int pids = entry.getNewCount();
			if (pids > 0){
				ProfileContext account = getAccount();
				CommentsTask commentsTask = new CommentsTask(account, pending.query, pending.listener);
				commentsTask.withCursor(pending.tag);
				commentsTask.withOffset(1);
				commentsTask.withLimit(pids);
				account.getPreferences().execute(new ValueTask<CommentsTask>(account, commentsTask) { 
					@Override
					public void onValue(CommentsTask param) {							
						param.submit();
					}
				});			
			}				
		}
	};
	
	private ProfileContext getAccount(){
		return account;
	}
	public static class RefreshArgs{
		public String query;
		public String tag;
		public MomentLoadListener<Moment> listener; 
	}
	
	public MomentsRefreshHelper(ProfileContext account){
		this.account = account;
	}
	
	/**
	 * Each call takes a new generation number. The background job cancels any running poll and
	 * schedules a new one only if no later start or unregister has bumped startCount. Nested locks
	 * are taken executor first, then this.
	 */
	public synchronized void start(final RefreshArgs args) {
		if (isMainThread() && args.listener != null)
			listeners.put(args.listener.getUniqueId(), new WeakReference<GenericUniqueIdBase<Moment>>(args.listener));
		this.pending = args;
		final int count = ++startCount;
		ThreadPools.getBackgroundExecutor().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (executor) {
					synchronized (MomentsRefreshHelper.this) {
						cancelRefresh();
						if (count == startCount)
							scheduleRefresh(args);
					}
				}			
			}
		});	
	}
	
	/**
	 * Changes the cursor both for the next fetch of new items and for the polling task. task is
	 * assigned only in scheduleRefresh, so this expects a refresh to have been scheduled already.
	 */
	public void updateKey(String key) {
		pending.tag = key;
		task.withCursor(key);
	}
	

	/**
	 * The polling task gets limit -1. The first poll runs 5 s after scheduling, and each later one
	 * runs 5 s after the previous one finishes.
	 */
	private void scheduleRefresh(RefreshArgs args){
		task = new PagedRequestTask(getAccount(), args.query, listener).withCursor(args.tag).withLimit(-1);
		refreshFuture = executor.scheduleWithFixedDelay(createRefreshTask(args), 5000, 5000, TimeUnit.MILLISECONDS); 
	}
	
	/**
	 * Raising startCount makes any start job still queued skip scheduling, so polling stays off
	 * even if that job runs after this call.
	 */
	public void unregister(GenericUniqueIdBase<Moment> listener) {
		if (isMainThread())
			listeners.remove(listener.getUniqueId());
		synchronized (this) {
			startCount++;
			cancelRefresh();
		}
	}
	
	private boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}
	
	private synchronized Runnable createRefreshTask(final RefreshArgs args){
		return new Runnable() {
			
			@Override
			public void run() {
				// A null listener makes polling cancel itself at the first tick.
				if (args.listener == null)
					cancelRefresh();
				else {
					ProfileContext account = getAccount();
					account.getPreferences().execute(new ValueTask<PagedRequestTask>(account, task) {
						@Override
						public void onValue(PagedRequestTask task) {
							task.submit();
						}
					});						
				}
			}
		};
	}

	/**
	 * cancel(false) lets a poll that is already running finish. Clearing the field makes repeated
	 * calls do nothing.
	 */
	private synchronized void cancelRefresh(){
		if(null != refreshFuture){
			refreshFuture.cancel(false);
			refreshFuture = null;
		}
	}
}
