/*
 * Looks up a special chat's room name through the scheduler's user query. It reports
 * onProfileFound when a returned profile has exactly that nickname and a non-empty avatar URL, and
 * onComplete otherwise, including for null or empty results and for any exception thrown while
 * matching.
 */
package com.zenvitor.android.analytics;

import android.text.TextUtils;

import com.zenvitor.android.entities.profile.Profile;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.chat.IChatItem;

import java.util.List;

class ProfileMatchTask extends CheckProfileScheduler.ProfileQueryTask {
	final CheckProfileScheduler scheduler;
	final IChatItem item;

	ProfileMatchTask(CheckProfileScheduler scheduler, ProfileContext profile, IChatItem item) {
		// A qualified superclass constructor call, needed because ProfileQueryTask is an inner
		// class of CheckProfileScheduler.
		scheduler.super(profile);
		this.scheduler = scheduler;
		this.item = item;
	}

	@Override
	protected void onPostExecute(List<Profile> n) {
		onProfilesResult(n);
	}

	protected void onProfilesResult(List<Profile> profiles) {
		super.onPostExecute(profiles);
		if (profiles == null || profiles.size() == 0) {
			if (scheduler.listener != null)
				scheduler.listener.onComplete();
			return;
		}

		try {
			boolean found = false;
			for (Profile profile : profiles) {
				// compareTo returning 0 means exact, case-sensitive equality. A null nickname
				// would throw NullPointerException, which the catch below turns into onComplete.
				if (profile.getNickname().compareTo(item.getChatRoom().getName()) == 0 && !TextUtils.isEmpty(profile.getAvatarUrl())) {
					found = true;
					break;
				}
			}
			if (found) {
				if (scheduler.listener != null)
					scheduler.listener.onProfileFound(item.getChatRoom().getName());
			} else {
				if (scheduler.listener != null)
					scheduler.listener.onComplete();
			}

		} catch (Exception e) {
			AppLogger.logException(e);
			if (scheduler.listener != null)
				scheduler.listener.onComplete();
		}
	}
}
