package com.zenvitor.android.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.ChatListAdapter;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.ChatCellFactory;
import com.zenvitor.android.controllers.ChatInputTextControl;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.ChatItem;
import com.zenvitor.android.help_classes.messages.EntriesMessage;
import com.zenvitor.android.help_classes.messages.ImageMessage;
import com.zenvitor.android.help_classes.messages.LabelMessage;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.loaders.ChatLoadTask;
import com.zenvitor.android.loaders.messages.LoadResult;
import com.zenvitor.android.loaders.messages.MessageDirection;
import com.zenvitor.android.loaders.messages.MessageLoadTask;
import com.zenvitor.android.messages.LoadingItem;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.chat.ChatItem3;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityChatRoom;
import com.zenvitor.android.ui.custom.AdvancedRecyclerView;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.chat.model2.ChatEventType;
import com.zenvitor.chat.state.entries.StickerData;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain chat room: the message list of one chat with the text input below it. ActivityChatRoom
 * opens it for every chat mode except the game (mode 1), hands it the intent extras as arguments
 * and binds the parsed intent. It shares the room layout of FragmentChatGame; the text input
 * controller supplies its own row, which goes into the input container.
 */
public class FragmentChatRoom extends FragmentChat
		implements
		View.OnClickListener,
		IEventListener,
		IKeyboardHolder,
		ControlKeyboardDetector.IControlKeyboardDetectorListener,
		IFragmentBaseExtended,
		ChatInputTextControl.Listener {

	private ChatRoomIntent chatIntent;
	private ChatRoom chatRoom;
	private IEventListener eventListener;
	private final LoadingItem loadingItem;
	private final ChatListAdapter adapter;
	private ChatInputTextControl inputControl;

	private View backButton;
	private TextView headerText;
	private TextView headerStateText;
	private AdvancedRecyclerView chatList;
	private LinearLayout inputContainer;
	private HudRootView hudRoot;
	private ControlKeyboardDetector keyboardDetector;
	private ControlConnectionState connectionState;

	/**
	 * The adapter and loading row are built here so the retained instance keeps them when its view
	 * is recreated.
	 */
	public FragmentChatRoom() {
		loadingItem = new LoadingItem(ProgramHelper.getContext());
		adapter = new ChatListAdapter(this, loadingItem);
	}

	/**
	 * The arguments carry the "ChatId" or "User" extras that the chat is loaded from.
	 */
	public static FragmentChatRoom newInstance(Bundle arguments) {
		FragmentChatRoom f = new FragmentChatRoom();
		f.setArguments(arguments);
		f.setRetainInstance(true);
		return f;
	}

	/**
	 * The intent may be null when the activity could not parse it; the chat type then defaults to
	 * 0.
	 */
	public void bindIntent(ChatRoomIntent intent) {
		this.chatIntent = intent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chatgameroom, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		backButton = view.findViewById(R.id.btnBack);
		headerText = (TextView) view.findViewById(R.id.txtHeader);
		headerStateText = (TextView) view.findViewById(R.id.txtHeaderState);
		chatList = (AdvancedRecyclerView) view.findViewById(R.id.lvChat);
		inputContainer = (LinearLayout) view.findViewById(R.id.viewInput);
		hudRoot = (HudRootView) view.findViewById(R.id.viewHud);
		keyboardDetector = (ControlKeyboardDetector) view.findViewById(R.id.keyboardDetector);
		connectionState = (ControlConnectionState) view.findViewById(R.id.pnlStates);

		LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		chatList.setLayoutManager(layoutManager);
		adapter.setController(new ChatCellFactory(getActivity(), hudRoot, this, this));
		chatList.setAdapter(adapter);
		backButton.setOnClickListener(this);
		keyboardDetector.setListener(this);
		hudRoot.setVisibility(View.GONE);
		// A view recreated for a retained instance gets the input row of the loaded room again.
		if (chatRoom != null)
			bindRoom();
	}

	/**
	 * Without a room the chat is loaded first; otherwise newer messages are fetched.
	 */
	@Override
	public void onResume() {
		super.onResume();
		keyboardDetector.start();
		connectionState.connect(getProfile());
		if (chatRoom == null) {
			showProgress(true);
			loadChatRoom();
		} else {
			getServerApi().setSession(chatRoom.getChat());
			chatRoom.onResume();
			if (inputControl != null)
				inputControl.onResume();
			requestMessages(MessageDirection.FORWARD);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		keyboardDetector.stop();
		connectionState.disconnect();
		if (chatRoom != null) {
			chatRoom.stopMedia();
			getServerApi().clearSession(chatRoom.getChat());
		}
		if (inputControl != null) {
			inputControl.onPause();
			inputControl.onLeave();
		}
	}

	private void loadChatRoom() {
		int chatType = chatIntent != null ? chatIntent.getChatType() : 0;
		ChatLoadTask loadTask = new ChatLoadTask(getProfile(), chatType) {
			@Override
			protected void onPostExecute(ChatRoom room) {
				super.onPostExecute(room);
				if (room == null || room.getChat() == null) {
					showProgress(false);
					if (eventListener != null)
						eventListener.onEvent(FragmentChatRoom.this, 0, null);
					return;
				}
				chatRoom = room;
				getServerApi().setSession(room.getChat());
				if (getView() != null)
					bindRoom();
				requestMessages(MessageDirection.BACKWARD);
				sendShared();
			}
		};
		loadTask.executeOnExecutor(ThreadPools.EXECUTOR, getArguments());
	}

	/**
	 * Shows the room's title and puts the text input row, created once per room, into the input
	 * container.
	 */
	private void bindRoom() {
		adapter.setServer(chatRoom);
		headerText.setText(chatRoom.getChatTitle());
		if (inputControl == null) {
			inputControl = new ChatInputTextControl(getActivity(), hudRoot, this, chatRoom);
			inputControl.setListener(this);
		}
		View inputView = inputControl.getView();
		if (inputView.getParent() != null)
			((ViewGroup) inputView.getParent()).removeView(inputView);
		inputContainer.addView(inputView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		inputView.setVisibility(View.VISIBLE);
		inputControl.onRefresh(true, null);
	}

	/**
	 * A message forwarded or a text or pictures shared into the chat are sent once the room is
	 * open; the extras are then dropped so they are not sent again.
	 */
	private void sendShared() {
		if (chatIntent == null)
			return;
		sendText(chatIntent.getMessage());
		chatIntent.removeMessage();
		Bundle extras = chatIntent.getExtras2();
		switch (chatIntent.getShareType()) {
			case 1:
				sendText(extras.getString("ShareData"));
				break;
			case 2:
				sendPicture((Uri) extras.getParcelable("ShareData"));
				break;
			case 3:
				ArrayList<Uri> uris = extras.getParcelableArrayList("ShareData");
				if (uris != null)
					for (Uri uri : uris)
						sendPicture(uri);
				break;
		}
		chatIntent.removeShareExtras();
	}

	private void sendPicture(Uri uri) {
		if (uri != null && uri.getPath() != null)
			send(adapter.addImageMessage(new ImageMessage(chatRoom.getTag(), new File(uri.getPath())), chatRoom));
	}

	private void requestMessages(MessageDirection direction) {
		Bundle bundle = new Bundle();
		bundle.putInt("Direction", direction.ordinal());
		bundle.putInt("What", 2);
		loadMessages(bundle);
	}

	@Override
	public void loadMessages(Bundle args) {
		if (chatRoom == null)
			return;
		MessageLoadTask loadTask = new MessageLoadTask(chatRoom) {
			@Override
			protected void onPostExecute(LoadResult result) {
				super.onPostExecute(result);
				showProgress(false);
				if (result != null) {
					adapter.applyLoaderResult(result, chatRoom);
					if (result.getDirection() == MessageDirection.FORWARD || chatList.getLastVisiblePosition() <= 0)
						scrollToBottom();
				}
			}
		};
		loadTask.executeOnExecutor(ThreadPools.EXECUTOR, args);
	}

	private void scrollToBottom() {
		if (chatList != null && adapter.getItemCount() > 0)
			chatList.setSelection(adapter.getItemCount() - 1);
	}

	private void showProgress(boolean show) {
		ActivityChatRoom activity = getChatRoomActivity();
		if (activity != null)
			activity.showProgress(show);
	}

	private ActivityChatRoom getChatRoomActivity() {
		return (ActivityChatRoom) getActivity();
	}

	/**
	 * The user's message goes into the list at once and is then sent through the room, as the
	 * adapter does when it resends a message.
	 */
	private void send(ChatItem3 item) {
		chatRoom.dispatchAction(ChatEventType.SEND, item);
	}

	private void sendText(String text) {
		if (chatRoom == null || TextUtils.isEmpty(text))
			return;
		send(adapter.addLabelMessage(new LabelMessage(chatRoom.getTag(), text), chatRoom));
	}

	/*
		FragmentChat
	 */

	@Override
	public void onProfilesUpdated(List<ProfileView> profiles) {
		if (chatRoom == null)
			return;
		headerText.setText(chatRoom.getChatTitle());
		adapter.notifyDataSetChanged();
	}

	/**
	 * The instance is retained, so the room and adapter survive without a saved bundle.
	 */
	@Override
	public void restoreState(Bundle savedInstanceState) {
	}

	@Override
	public void setEventListener(IEventListener listener) {
		this.eventListener = listener;
	}

	/**
	 * The chat room has a single page, so page requests from the host change nothing.
	 */
	@Override
	public void showPage(int index) {
	}

	@Override
	public void setPageIndex(int pageIx) {
	}

	@Override
	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public String getTitle() {
		return chatRoom != null ? chatRoom.getChatTitle() : null;
	}

	/**
	 * Before the room is loaded the chat is known by the id in the intent.
	 */
	@Override
	public String getChatId() {
		if (chatRoom != null)
			return chatRoom.getTag();
		return chatIntent != null ? chatIntent.getChatId() : null;
	}

	@Override
	public void updateHeaderState(int state) {
		ActivityChatRoom activity = getChatRoomActivity();
		if (activity == null || headerStateText == null)
			return;
		headerStateText.setText(activity.getStateText(state));
		headerStateText.setVisibility(View.VISIBLE);
	}

	/**
	 * Redraws the rows so their time labels follow the clock.
	 */
	@Override
	public void onTimeTick() {
		refreshList();
	}

	/**
	 * A change of this chat is followed by loading what is newer than the list.
	 */
	@Override
	public void handleEvent(int event) {
		requestMessages(MessageDirection.FORWARD);
	}

	/*
		Views and events
	 */

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId() && eventListener != null)
			eventListener.onEvent(this, 0, null);
	}

	/**
	 * Id 100 from the adapter carries the position of a message just added.
	 */
	@Override
	public void onEvent(Object sender, int code, Object data) {
		if (sender == adapter && code == 100 && data instanceof Integer)
			chatList.setSelection((Integer) data);
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK && inputControl != null && inputControl.onBackPressed();
	}

	/*
		IKeyboardHolder
	 */

	@Override
	public ControlKeyboardDetector.EKeyboardState getKeyboardState() {
		return keyboardDetector.getCurrentKeyboardState();
	}

	@Override
	public void setKeyboardListener(ControlKeyboardDetector.IControlKeyboardDetectorListener listener) {
		keyboardDetector.setListener(listener);
	}

	@Override
	public void show3() {
		keyboardDetector.showKeyboard();
	}

	@Override
	public void hide() {
		keyboardDetector.hideKeyboard();
	}

	@Override
	public int getHeight2() {
		return keyboardDetector.getKeyboardHeight();
	}

	@Override
	public void onKeyboardShown() {
		scrollToBottom();
	}

	@Override
	public void onKeyboardHeightChanged(int height) {
		if (inputControl != null)
			inputControl.onKeyboardHeight(height);
	}

	@Override
	public void onKeyboardHidden() {
		if (inputControl != null)
			inputControl.onHidden();
	}

	/*
		ChatInputTextControl.Listener
	 */

	@Override
	public void onInputViewsReady(View rootView, View inputText, View transButton) {
		scrollToBottom();
	}

	/**
	 * A text settled in the translate panel is sent as it reads in the input.
	 */
	@Override
	public void onMessageReady(String originalText, String formattedText, String extra1, String extra2,
							   String extra3, String extra4, String extra5) {
		sendText(formattedText);
	}

	@Override
	public void onMessageSent(StickerData.Provider messageType, String messageText, EntriesText entriesText) {
		if (chatRoom == null)
			return;
		send(adapter.addContactMessage(new EntriesMessage(chatRoom.getTag(), messageText, entriesText, null), chatRoom));
	}

	@Override
	public void onTextInserted(String text) {
		sendText(text);
	}

	/**
	 * Typing states (0 stopped, 1 typing, 3 input ready) are the user's own; the header shows
	 * only the opponent's.
	 */
	@Override
	public void onTypingCountChanged(int typeCount) {
	}

	@Override
	public void onHeightChanged(int heightChanged) {
		scrollToBottom();
	}

	/**
	 * A saved phrase is opened in the input's translate panel.
	 */
	@Override
	public void onPayloadSelected(ChatItem chatItem) {
		if (inputControl != null)
			inputControl.onRefresh(false, chatItem);
	}
}
