/*
 * Waits, for at most two minutes, for one chat to load and for a newer message to arrive in it.
 * start arms the timeout and loads the chat in the background; once it has loaded, and if the
 * listener is available, sendState posts a timestamped label message into the chat. Chat update
 * broadcasts, delivered only after toggleReceiver(true), trigger loadMessages; a non-empty batch
 * makes finish report onStart, while the timeout or a missing chat reports onStop. Both endings
 * reset state to NONE and detach the chat. The timeout runnable, the loader callbacks and the
 * receiver all share these fields.
 */
package com.zenvitor.android.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.messages.LabelMessage;
import com.zenvitor.android.loaders.ChatLoadTask;
import com.zenvitor.android.loaders.messages.MessageLoadTask;
import com.zenvitor.android.loaders.messages.ChatStateReceiver;
import com.zenvitor.android.loaders.messages.LoadResult;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.messages.MessageSnapshot;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.callbacks.ChatStateListener;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.chat.model.ChatEventType;
import com.zenvitor.chat.state.MessageFactory;

import java.util.Calendar;

public class ChatStateTracker implements ChatStateListener {

	private enum WaitState {
		NONE, WAITING
	}

	/**
	 * 2 * 60 * 1000 = 120000 ms.
	 */
	private final int timeoutMillis = 2 * 60 * 1000;

	private ChatRoom chat;
	private StateListener listener;
	private WaitState state = WaitState.NONE;
	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that
	 * constructs the tracker, and timeoutTask runs on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			// The state check turns a late timeout into a no-op once finish or onTimeout has
			// already reset the state to NONE.
			if (state == WaitState.WAITING) {
				onTimeout();
			}
		}
	};

	private final ChatStateReceiver receiver;
	public ChatStateTracker() {
		receiver = new ChatStateReceiver(this);
	}

	/**
	 * Registers on the app-wide LocalBroadcastManager, so onChatUpdate is only called while this
	 * is enabled.
	 */
	public void toggleReceiver(boolean enable) {
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(ProgramHelper.getContext());
		if (enable)
			bm.registerReceiver(receiver, receiver.getFilter());
		else
			bm.unregisterReceiver(receiver);
	}

	/**
	 * Restarting drops any earlier chat and replaces the pending timeout, so only one two-minute
	 * window runs at a time.
	 */
	public void start(ProfileContext profile, StateListener listener,String chatId) {
		this.listener = listener;
		this.chat = null;
		this.state = WaitState.WAITING;

		this.handler.removeCallbacks(timeoutTask);
		this.handler.postDelayed(timeoutTask, timeoutMillis);

		loadChat(profile,chatId);
	}

	private void loadChat(ProfileContext profile, String chatId) {
		Bundle args = new Bundle();
		args.putString("ChatId", chatId);

		ChatLoadTask chatLoader = new ChatLoadTask(profile, 0) {
			@Override
			protected void onPostExecute(ChatRoom n) {
				onChatLoaded(n);
			}

			protected void onChatLoaded(ChatRoom chatRoom) {
				super.onPostExecute(chatRoom);
				// A null room, or one without a latest item, ends the wait at once. getLastItem is
				// read again in onMessagesLoaded.
				if (chatRoom == null || chatRoom.getLastItem() == null) {
					onTimeout();
					return;
				}
				ChatStateTracker.this.onChatLoaded(chatRoom);
			}
		};
		chatLoader.executeOnExecutor(ThreadPools.EXECUTOR, args);
	}

	private void onChatLoaded(ChatRoom chatRoom) {
		// With no listener the tracker carries on as if it were available.
		boolean canContinue = listener != null ? listener.isAvailable() : true;
		if (canContinue) {
			chat = chatRoom;
			chat.getMessageCount();
			sendState();
		} else {
			// chat stays null here and the state is NONE, so the pending timeout does nothing and
			// no listener callback follows.
			state = WaitState.NONE;
			chatRoom.setCurrentChat(null);
		}
	}

	@Override
	public void onChatChange(String chatId, Bundle bundle) {

	}

	@Override
	public void onChatUpdate(String chatId, Bundle bundle) {
		loadMessages(bundle);
	}

	@Override
	public void onGlobalChange(Bundle bundle) {

	}

	/**
	 * Uses whatever chat is current. If none has loaded yet, or a run has already ended, chat is
	 * null and onMessagesLoaded ignores the result.
	 */
	public void loadMessages(Bundle args) {
		MessageLoadTask messageLoader = new MessageLoadTask(chat) {
			@Override
			protected void onPostExecute(LoadResult n) {
				onMessagesLoaded(n);
			}

			protected void onMessagesLoaded(LoadResult result) {
				super.onPostExecute(result);
				ChatStateTracker.this.onMessagesLoaded(result);
			}
		};
		messageLoader.executeOnExecutor(ThreadPools.getMainExecutor(), args);
	}

	private void onMessagesLoaded(LoadResult result) {
		// A null result leaves the wait running, so only the timeout can still end it.
		if (result == null)
			return;
		if (chat != null && result.getMessageList().size() > 0) {
			// Keep a snapshot of the newest message beyond the chat's current count
			MessageSnapshot snapshot = null;
			// The count of the chat's last item is the starting point, so only higher orders
			// count. Example: count 10 and orders 9, 12, 11 keep a snapshot of 12.
			int latestOrder = chat.getLastItem().getCount();
			for (MessageData md : result.getMessageList()) {
				if (md.getOrder() > latestOrder) {
					latestOrder = md.getOrder();
					snapshot = new MessageSnapshot(md);
				}
			}
			if (snapshot != null)
				chat.refresh(snapshot);

			// Runs for any non-empty batch, even one with nothing newer than the current count.
			finish();
		}
	}

	private void sendState() {
		// The label carries the chat's tag and the current time formatted as ISO.
		LabelMessage label = new LabelMessage(
				chat.getTag(),
				DateHelper.formatIso(Calendar.getInstance().getTime()));
		MessageItem chatItem = new MessageItem(MessageFactory.createSimpleMessage(label));
		chat.dispatchAction(ChatEventType.ADD, chatItem);
	}

	/**
	 * Reports onStop. The reset below matches finish, so either ending leaves the tracker ready
	 * for another start.
	 */
	private void onTimeout() {
		if (listener != null)
			listener.onStop();

		state = WaitState.NONE;
		if (chat != null) {
			chat.setCurrentChat(null);
			chat = null;
		}
	}

	/**
	 * Reports onStart. The timeout is not removed here; the NONE state makes it harmless when it
	 * fires.
	 */
	private void finish() {
		if (listener != null)
			listener.onStart();

		state = WaitState.NONE;
		if (chat != null) {
			chat.setCurrentChat(null);
			chat = null;
		}
	}

	public interface StateListener {
		void onStart();

		void onStop();

		boolean isAvailable();
	}

}
