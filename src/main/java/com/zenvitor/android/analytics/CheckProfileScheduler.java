/*
 * Waits, for up to three minutes, for a chat whose room name AboutTexts marks as special to appear
 * in the socket server's group lists, then checks that name against a user lookup. start arms the
 * timeout and starts a ProfileTimer; one minute later checkTask subscribes messageListener and
 * requests the group lists. The first special chat moves the state to CHECK_PROFILES and, if the
 * listener allows it, launches a ProfileMatchTask, which then reports onProfileFound or
 * onComplete. The timeout reports onComplete only while the state is still WAITING.
 */
package com.zenvitor.android.analytics;

import android.os.AsyncTask;
import android.os.Handler;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.Profile;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.ChunksRequest;
import com.zenvitor.android.rest.response.UsersResponse;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.chat.state.IntArrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheckProfileScheduler extends ProfileHolder {

	private enum CheckState {
		NONE, WAITING, CHECK_PROFILES
	}

	public interface ProfileCheckListener {
		void onProfileFound(String chatId);
		void onComplete();
		boolean canCheck();
	}

	/**
	 * 3 * 60 * 1000 = 180000 ms for the whole wait; the check delay below is 60000 ms.
	 */
	private final int timeoutMillis = 3 * 60 * 1000;
	private final int checkDelayMillis = 60 * 1000;
	/**
	 * Package-private so that ProfileMatchTask can report through it.
	 */
	ProfileCheckListener listener;
	private CheckState state = CheckState.NONE;
	private Handler timeoutHandler = new Handler();
	private Handler delayHandler = new Handler();

	/**
	 * An inner class, so each instance needs an enclosing scheduler; subclasses supply
	 * onPostExecute.
	 */
	abstract class ProfileQueryTask extends AsyncTask<String, Void, List<Profile>> {
		private final ProfileContext profile;

		ProfileQueryTask(ProfileContext profile) {
			this.profile = profile;
		}

		@Override
		protected List<Profile> doInBackground(String... params) {
			final List<Profile> result = queryProfiles(params);
			return result;
		}

		// Returns null on failure, an empty list on an unsuccessful response
		protected List<Profile> queryProfiles(String... params) {
			try {
				ChunksRequest request = new ChunksRequest(profile.getLanguageTools());
				UsersResponse act = (UsersResponse) request.setUsers(Arrays.asList(params)).addFlagOne().addFlagTwo().execute();
				// A response counts only when it is non-null, successful and carries a valid error
				// object; anything else gives an empty list.
				if (act != null && act.isSuccessful() && act.getError().isValid())
					return act.getUsers();

				return new ArrayList<Profile>();
			} catch (Exception e) {
				AppLogger.logException(e);
				// ProfileMatchTask treats null and an empty list the same way, as no match.
				return null;
			}
		}
	}

	public CheckProfileScheduler(ProfileContext profile) {
		super(profile);
	}

	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (state == CheckState.WAITING) {
				state = CheckState.NONE;
				if (listener != null)
					listener.onComplete();
			}
		}
	};

	private Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			// Skips the subscription if the timeout has already ended the wait or a check has
			// begun.
			if (state == CheckState.WAITING) {
				getProfile2().getSocketServer().addListener(messageListener, new int[] { 0 });
				getProfile2().getSocketServer().loadGroups(messageListener, true, IntArrays.VALUES);
			}
		}
	};

	public void start(ProfileCheckListener listener) {
		this.listener = listener;
		state = CheckState.WAITING;

		// Cancelling first means a repeated start does not leave an earlier check pending.
		delayHandler.removeCallbacks(checkTask);

		timeoutHandler.removeCallbacks(timeoutTask);
		timeoutHandler.postDelayed(timeoutTask, timeoutMillis);

		new ProfileTimer(getProfile2()).start();

		delayHandler.postDelayed(checkTask, checkDelayMillis);
	}



	private void checkProfile(IChatItem chatItem) {
		// Set before canCheck is consulted. From here on, both the timeout and onListsChanged
		// ignore the scheduler, so with a null listener or canCheck false no callback follows.
		state = CheckState.CHECK_PROFILES;

		boolean canContinue = listener != null ? listener.canCheck() : false;
		if (canContinue) {
			new ProfileMatchTask(this, getProfile2(), chatItem).execute(chatItem.getChatRoom().getName());
		}
	}

	private final ConnectStateListener messageListener = new ConnectStateListener() {
		@Override
		public void onReset() {

		}

		@Override
		public void onListsChanged(List<IChatItem> chatList, List<IChatItem> unreadChats, boolean connected) {
			// Reacts only while WAITING, so at most one chat is ever checked per start.
			if (state == CheckState.NONE || state == CheckState.CHECK_PROFILES)
				return;
			for (IChatItem chatItem : chatList) {
				if (AboutTexts.isSpecialId(chatItem.getChatRoom().getName())) {
					checkProfile(chatItem);
					// Only the first special chat in the list is checked.
					break;
				}
			}
		}
	};
}
