/*
 * Per-profile entry point for moment operations, and it does two things: most public methods build
 * a request task from their arguments and submit it. Counts go through MomentCache, busy/sync
 * state goes through BusyTracker, and refresh cycles go through MomentsRefreshHelper, all created
 * in the constructor for the same ProfileContext. Tasks passed to enqueue are held in a queue
 * while the chat client has no name. That queue is drained when a local "ChatStateChanged"
 * broadcast reports state 1. syncMoments and uploadMoments send FollowRequests on the calling
 * thread and report success as a boolean.
 */
package com.zenvitor.android.module.moments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LinkVariables;
import com.zenvitor.android.help_classes.MomentsFilterEntry;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.CollectionHelper;
import com.zenvitor.android.help_classes.json.DraftPost;
import com.zenvitor.android.loaders.messages.MessageFlags;
import com.zenvitor.android.module.moments.contracts.GenericUniqueIdBase;
import com.zenvitor.android.module.moments.contracts.IMoment;
import com.zenvitor.android.module.moments.contracts.IMomentCounts;
import com.zenvitor.android.module.moments.contracts.IMomentFactory;
import com.zenvitor.android.module.moments.contracts.IMomentKeyJson;
import com.zenvitor.android.module.moments.contracts.IMomentStatus;
import com.zenvitor.android.module.moments.contracts.IdAndDate;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentAudio;
import com.zenvitor.android.module.moments.data.MomentEntry;
import com.zenvitor.android.module.moments.data.MomentInfoEntry;
import com.zenvitor.android.module.moments.data.MomentRequestEntry;
import com.zenvitor.android.module.moments.helpers.MomentsFactory;
import com.zenvitor.android.module.moments.helpers.MomentsRefreshHelper;
import com.zenvitor.android.module.moments.response.MomentsDataResponse;
import com.zenvitor.android.module.moments.tasks.CommentTask;
import com.zenvitor.android.module.moments.tasks.CommentsTask;
import com.zenvitor.android.module.moments.tasks.EntryListTask;
import com.zenvitor.android.module.moments.tasks.FeedTask;
import com.zenvitor.android.module.moments.tasks.MomentActionTask;
import com.zenvitor.android.module.moments.tasks.MomentDetailTask;
import com.zenvitor.android.module.moments.tasks.PagedMomentsTask;
import com.zenvitor.android.module.moments.tasks.ProfileMomentsTask;
import com.zenvitor.android.module.moments.tasks.ProfileSettingsTask;
import com.zenvitor.android.module.moments.tasks.SimpleRequestTask;
import com.zenvitor.android.module.moments.tasks.SingleMomentTask;
import com.zenvitor.android.module.moments.tasks.TaskRunnable;
import com.zenvitor.android.module.moments.tasks.UserMomentsTask;
import com.zenvitor.android.rest.request.FollowRequest;
import com.zenvitor.android.servers.ThreadPools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MomentsManager {
	MomentsManager(ProfileContext pAccount) {
		this.account = pAccount;
		memoryCache =  new MomentsFactory(pAccount);
		busyTracker = new BusyTracker(pAccount);
		momentCache = new MomentCache(pAccount);
		momentHelper = new MomentsRefreshHelper(pAccount);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ChatStateChanged");
		// The receiver stays registered until unregisterReceiver is called; registration uses the
		// application-level controller as context.
		LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).registerReceiver(chatStateReceiver, filter);
	}

	private final BroadcastReceiver chatStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null){
				MessageFlags what = new MessageFlags(bundle.getInt("What", 0));
				// Only broadcasts whose "What" flags include 16 and whose "State" is 1 release
				// queued tasks; missing extras default to 0 and are ignored.
				if (what.hasFlags(16)){
					if (bundle.getInt("State", 0) == 1){
						runPendingTasks();
					}
				}
			}
		}
	};

	private ProfileContext account;
	
	private ProfileContext getAccount(){
		return account;
	}
	
	private final IMomentFactory memoryCache;
	
	public IMomentFactory getMemoryCache() {
		return memoryCache;
	}

	public void loadUserMoments(String userId, int limit, String cursor, MomentLoadListener<Moment> listener) {
		new UserMomentsTask(getAccount(), userId, listener).withLimit(limit).withCursor(cursor).withAscending(false).submit();
	}
	
	public void loadFeed(FeedType feedType, MomentLoadListener<Moment> listener) {
		new FeedTask(getAccount(), feedType, listener)
			.withFilter(resolveFilter(feedType)).submit();
	}
	
	public void loadPagedMoments(FeedType feedType, int limit, String cursor, MomentLoadListener<Moment> listener) {
		new PagedMomentsTask(getAccount(), feedType, listener)
			.withFilter(resolveFilter(feedType))
			.withLimit(limit).withCursor(cursor).submit();
	}
	/**
	 * Returns null when no config exists under the feed type's string form, so the task is
	 * submitted without a filter.
	 */
	private MomentInfoEntry resolveFilter(FeedType feedType) {
		MomentInfoEntry info = null;
		MomentsFilterEntry e = getAccount().getTaskRunner().getConfig(feedType.toString());
		if(e != null)
			info = e.getFilter();
		return info;
	}

	public void loadComments(String postId, int limit, String cursor, MomentLoadListener<Moment> listener) {
		new CommentsTask(getAccount(), postId, listener).withLimit(limit).withCursor(cursor).submit();
	}
	
	public void loadMomentDetail(DraftPost draftPost, MomentLoadListener<Moment> listener) {
		new MomentDetailTask(getAccount(), memoryCache.findMomentByPlace(draftPost), listener).submit();
	}
	
	public void postMoment(MomentAudio voiceMessage, String botMessageText, String botAudioPath, MomentLoadListener<Moment> listener) {
		Moment moment = memoryCache.findMomentByQuery(voiceMessage, botMessageText, botAudioPath);
		// The locally built moment is delivered to the listener as a non-final page before the
		// CommentTask is submitted.
		listener.onPageLoaded(CollectionHelper.listOf(moment), false);
		new CommentTask(getAccount(), moment, listener).submit();
	}
	
	public void loadSingleMoment(String momentId, MomentLoadListener<Moment> listener) {
		new SingleMomentTask(getAccount(), listener).withKey(momentId).submit();
	}
	
	public void loadProfileMoments(HistoryType type, int limit, String cursor, boolean refresh, MomentLoadListener<MomentEntry> listener) {
		new ProfileMomentsTask(getAccount(), listener, type)
			.withCursor(cursor).withLimit(limit).withRefresh(refresh).submit();
	}

	public void loadCounts(String momentId, MomentLoadListener<IMomentCounts> listener) {
		fetchCounts(momentId, listener, false);
	}

	public void fetchCounts(String momentId, MomentLoadListener<IMomentCounts> listener, boolean refresh) {
		momentCache.fetch(momentId, listener, refresh);
	}

	/**
	 * Arguments map onto the task as they stand: target goes to withOrder, type to withLimit, uid
	 * to withTarget and qualifier to withLabel.
	 */
	public void loadEntries(String target, MomentLoadListener<IdAndDate> listener, int type, String uid, String qualifier) {
		newGalleryTask(target, listener, type, uid, qualifier)
			.latestFirst().submit();
	}

	public void loadEntriesOldestFirst(String target, MomentLoadListener<IdAndDate> listener, int type, String uid, String qualifier) {
		newGalleryTask(target, listener, type, uid, qualifier)
			.oldestFirst().submit();
	}

	private EntryListTask newGalleryTask(String target, MomentLoadListener<IdAndDate> listener, int type, String uid, String qualifier) {
		return new EntryListTask(getAccount(), listener)
			.withOrder(target).withLimit(type)
			.withTarget(uid).withLabel(qualifier);
	}

	public void updateProfileSettings(int filterType, IMoment iMoment, MomentLoadListener<IMomentKeyJson> listener) {
		// The state is set on the passed moment before the request entry is looked up, so the task
		// sees the updated value.
		iMoment.setState(filterType);
		MomentRequestEntry moment = memoryCache.findMomentByTypeAndId(filterType, iMoment.getTitle());
		new ProfileSettingsTask(getAccount(), moment, iMoment, listener).submit();
	}

	private MomentCache momentCache;
	private BusyTracker busyTracker;

	private BusyTracker getBusyTracker() {
		return busyTracker;
	}

	public void addListener(BusyTracker.Listener l) {
		getBusyTracker().addListener(l);
	}

	public void removeListener(BusyTracker.Listener l) {
		getBusyTracker().removeListener(l);
	}
    
	/**
	 * The targetName is used by BusyTracker as the moment id to mark busy.
	 */
	public void checkAndLoad(String targetName, boolean newSession) {
		getBusyTracker().checkAndLoad(targetName, newSession);
	}

	public BusyTracker.Status2 getStatus(String momentId) {
		return getBusyTracker().getStatus(momentId);
	}
	
	public void sendSimpleRequest(String url, int partLimit, String partOrder, int moment, int strategy, String level)  {
		ProfileDetails details = getAccount().getDetails();
		// Age and score are taken from the profile details at call time and sent with the caller's
		// values.
		int age = details.getAge();
		int score = ProfileHelper.computeScore(details);
		new SimpleRequestTask(getAccount(), null)
		.withUrl(url).withLongId(partLimit).withString(partOrder)
		.withIntA(age).withIntB(score).withIntC(moment).withIntD(strategy).withStringB(level).submit();
	}
	
	/**
	 * A null moment is ignored with no callback; otherwise state 8 is set on it before the action
	 * task is sent. performActionState2 does the same with state 2.
	 */
	public void performActionState8(Moment moment, FeedType feedType, MomentLoadListener<Moment> pMomentListener) {
		if(moment != null){
			moment.setState2(8);
			new MomentActionTask(getAccount(), feedType, pMomentListener).withMoment(moment).submit();
		}
	}
	
	public void performActionState2(Moment moment, FeedType feedType, MomentLoadListener<Moment> pMomentListener) {
		if(moment != null){
			moment.setState2(2);
			new MomentActionTask(getAccount(), feedType, pMomentListener).withMoment(moment).submit();
		}
	}

	private MomentsRefreshHelper momentHelper;
	public void updateRefreshKey(String cursor) {
		momentHelper.updateKey(cursor);
	}
	
	public void refresh(String targetUserId, String authorId, MomentLoadListener<Moment> listener) {
		MomentsRefreshHelper.RefreshArgs args = new MomentsRefreshHelper.RefreshArgs();
		args.listener = listener;
		args.query = targetUserId;
		args.tag = authorId;
		momentHelper.start(args);
	}

	public void unregister(GenericUniqueIdBase<Moment> id) {
		momentHelper.unregister(id);
	}
	
	public void refreshFeed(FeedType feedType) {
		getAccount().getMomentsModule().getTaskManager().getFeedCache().reset(feedType);
	}

	private final Queue<TaskRunnable> pendingTasks = new ConcurrentLinkedQueue<>();

	public void enqueue(TaskRunnable runnable) {
		if (StringHelper.isEmpty(getUserId())) {
			pendingTasks.add(runnable);
			// The second check covers a name that became set between the first check and the add;
			// without it a task could wait for a broadcast that has already been handled.
			if (!StringHelper.isEmpty(getUserId()))
				runPendingTasks();
		} else
			ThreadPools.executor.execute(runnable);
	}

	private TaskRunnable pollPendingTask() {
		return pendingTasks.poll();
	}

	/**
	 * Polls until the concurrent queue is empty, so tasks added during the drain are also
	 * executed.
	 */
	private void runPendingTasks() {
		TaskRunnable task;
		while ((task = pollPendingTask()) != null)
			ThreadPools.executor.execute(task);
	}

	private String getUserId() {
		return getAccount().getChatClient().getName();
	}

	public void unregisterReceiver() {
		try{
			LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).unregisterReceiver(chatStateReceiver);
		}catch (Exception eIgnore){
			AppLogger.logUntaggedError(eIgnore);
		}
	}

	/**
	 * Blocking network call. It returns true when there are no auto-follow names or when reading
	 * the configuration throws, and otherwise returns the response's success flag, or false if the
	 * request itself throws.
	 */
	public boolean syncMoments(){
		try{
			List<String> names = Arrays.asList(new LinkVariables(ProgramHelper.getContext()).getVariables().getValues().getPostSettings().getAutoFollows());
			ProfileContext account = getAccount();
			if (names.size() > 0){
				List<IMomentStatus> moments = new ArrayList<>(names.size());
				for (String name : names)
					moments.add(memoryCache.findMoment(name));
				if (moments.size() > 0){
					FollowRequest request = new FollowRequest(getAccount());
					request.setTimeSpan(ProfileHelper.computeScore(account.getDetails()));
					request.setFollows(JsonHelper.toJson(moments));
					try{
						MomentsDataResponse response = request.execute();
						return response.isSuccessful();
					}catch (Exception e){
						AppLogger.logUntaggedError(e);
						return false;
					}
				}
			}
		}catch (Exception ignore){
			AppLogger.logUntaggedError(ignore);
		}
		return true;
	}

	/**
	 * Sends up to 90% of the sync limit of stored entries as follows. It returns true only if both
	 * the request succeeds and the entries are saved, or when there is nothing to send.
	 */
	public boolean uploadMoments(){
		boolean result = true;
		ProfileContext account = getAccount();
		String uid = account.getId();
		List<UserSettings> entries = getMomentsToSync();
		if (entries != null && entries.size() > 0) {
			List<IMomentStatus> moments = new ArrayList<>(entries.size());
			List<String> ids = new ArrayList<>(entries.size());
			BusyTracker busyTracker = getBusyTracker();
			for (UserSettings entry : entries) {
				moments.add(memoryCache.findMoment(entry.getSubtitle()));
				// Each entry's subtitle is marked busy before the request, so getStatus reports it
				// Busy while the upload is in flight.
				busyTracker.markBusy(entry.getSubtitle());
				ids.add(entry.getSubtitle());
			}
			if (entries.size() > 0) {
				FollowRequest request = new FollowRequest(getAccount());
				request.setTimeSpan(ProfileHelper.computeScore(account.getDetails()));
				request.setFollows(JsonHelper.toJson(moments));
				try {
					MomentsDataResponse response = request.execute();
					if (response.isSuccessful() && account.getEntityCache().saveEntries(uid, entries)) {
						return result;
					} else
						result = false;
				} catch (Exception e) {
					// On an exception, every id marked in this call is released from both tracker
					// sets.
					busyTracker.markDone2(ids);
					AppLogger.logUntaggedError(e);
					result = false;
				}
			}
		}
		return result;
	}

	private List<UserSettings> getMomentsToSync(){
		List<UserSettings> items = getAccount().getEntityCache().getEntries(getAccount().getId());
		if (items.isEmpty())
			return items;
		// Truncates toward zero: a limit of 500 gives 450 entries, while a limit of 1 gives 0 and
		// so an empty list.
		int max = (int) (MomentsManager.getSyncLimit() * 0.9);
		if (max == 0)
			items = new ArrayList<>();
		else if (max < items.size())
			items = items.subList(0, max);
		return items;
	}

	/**
	 * Falls back to 500 when the current user's limit cannot be read or is zero or negative.
	 */
	static int getSyncLimit() {
		int limit = 0;
		try{
			limit = ProgramHelper.getProgramController().getCurrentUser().getFollowsLimit();
		}catch (Exception ignore){
			AppLogger.logUntaggedError(ignore);
		}
		if (limit<=0)
			limit = 500;
		return limit;
	}
}
