/*
 * Groups the per-profile moments helpers, each built once in the constructor from the same
 * ProfileContext and exposed through getters. The load methods queue a notification action for one
 * message id on the profile's chat notifier. As a ChatModuleListener it submits a MomentDeleteTask
 * on chat events, and resetFeed unregisters the feed's receiver.
 */
package com.zenvitor.android.module.moments;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileProxyLoader;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.module.moments.cache.MomentCaches;
import com.zenvitor.android.module.moments.tasks.MomentDeleteTask;
import com.zenvitor.android.servers.web.chat.NotificationAction;
import com.zenvitor.chat.service.ChatModuleListener;

public class MomentsModule extends ProfileHolder implements ChatModuleListener {

	private final MomentCaches taskManager;
	private final MomentsManager feed;
	private final ProfileProxyLoader userProfile;
	private final MomentsRequestRegistry history;
	private final MomentsBroadcaster broadcaster;

	public MomentsModule(ProfileContext profile) {
		super(profile);
		feed = new MomentsManager(profile);
		broadcaster = new MomentsBroadcaster(ProgramHelper.getAppContext(), profile);
		taskManager = new MomentCaches(profile);
		history = new MomentsRequestRegistry();
		userProfile = new ProfileProxyLoader(profile);
	}

	public MomentCaches getTaskManager() {
		return taskManager;
	}

	public MomentsManager getFeed() {
		return feed;
	}

	public ProfileProxyLoader getUserProfile() {
		return userProfile;
	}

	public MomentsRequestRegistry getHistory() {
		return history;
	}
	
	/**
	 * Comments use the type-2 action, likes type 3 and follows type 1; these differ from the codes
	 * in HistoryType.
	 */
	public void loadComments(String msgId) {
		getProfile2().getIoHelper().getChatNotifier().addAction(NotificationAction.createMomentType2(msgId));
	}
	
	public void loadLikes(String msgId) {
		getProfile2().getIoHelper().getChatNotifier().addAction(NotificationAction.createMomentType3(msgId));
	}
	
	public void loadFollows(String msgId) {
		getProfile2().getIoHelper().getChatNotifier().addAction(NotificationAction.createMomentType1(msgId));
	}

	/**
	 * Every event type triggers the same task; eventType is not read.
	 */
	@Override
	public void onChatEvent(int eventType) {
		new MomentDeleteTask(getProfile2()).submit();
	}	
	
	public void resetFeed() {
		feed.unregisterReceiver();
	}
}
