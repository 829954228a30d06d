package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zenvitor.android.agora.ActivityTalking;
import com.zenvitor.android.cache.CacheListener;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.controllers.ChatAudioInputController;
import com.zenvitor.android.controllers.ChatCellFactory;
import com.zenvitor.android.controllers.ChatImageInputController;
import com.zenvitor.android.controllers.ChatInputController;
import com.zenvitor.android.controllers.ChatInputTextControl;
import com.zenvitor.android.controllers.PhraseBookChatView;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ChatRoomList;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ChatIconBinder;
import com.zenvitor.android.help_classes.ChatItem;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.help_classes.messages.ChatMessage;
import com.zenvitor.android.help_classes.messages.EntriesMessage;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.help_classes.messages.ImageMessage;
import com.zenvitor.android.help_classes.messages.ImageProcessor;
import com.zenvitor.android.help_classes.messages.LabelMessage;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.loaders.ChatLoadTask;
import com.zenvitor.android.loaders.messages.LoadResult;
import com.zenvitor.android.loaders.messages.MessageDirection;
import com.zenvitor.android.loaders.messages.MessageLoadTask;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.messages.LoadingItem;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.callbacks.ImageResultCallback;
import com.zenvitor.android.servers.chat.CallChatRoom;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityChatRoom;
import com.zenvitor.android.ui.activities.ActivityImageManager;
import com.zenvitor.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.android.ui.activities.ActivityNavigationDiscover;
import com.zenvitor.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.android.ui.custom.AdvancedRecyclerView;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.chat.model.ChatEventType;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.state.entries.StickerData;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Plain chat room: the message list of one chat with an input panel below it. ActivityChatRoom
 * opens it for every chat mode except the game (mode 1), hands it the intent extras as arguments
 * and binds the parsed intent. It shares the room layout of FragmentChatGame; the mode buttons
 * under the input container swap the panels of the text, audio, phrase book and attachment
 * controllers, each supplying its own view.
 */
public class FragmentChatRoom extends FragmentChat
		implements
		View.OnClickListener,
		IEventListener,
		IKeyboardHolder,
		ControlKeyboardDetector.IControlKeyboardDetectorListener,
		IFragmentBaseExtended,
		ChatInputTextControl.Listener,
		ChatAudioInputController.ChatAudioInputListener,
		PhraseBookChatView.PhraseBookListener,
		ChatImageInputController.ChatImageInputListener {

	private static final EntityTypes.InputMode[] MODES = {EntityTypes.InputMode.TEXT, EntityTypes.InputMode.AUDIO,
			EntityTypes.InputMode.PHRASE_BOOK, EntityTypes.InputMode.ADD};
	private static final int[] MODE_BUTTONS = {R.id.btnInputText, R.id.btnInputAudio, R.id.btnInputPhraseBook, R.id.btnInputAdd};

	private ChatRoomIntent chatIntent;
	private ChatRoom chatRoom;
	private IEventListener eventListener;
	private final LoadingItem loadingItem;
	private final ChatListAdapter adapter;
	private ChatInputTextControl inputControl;
	private ChatInputController panel;
	private final Map<EntityTypes.InputMode, ChatInputController> panels = new EnumMap<>(EntityTypes.InputMode.class);

	private View backButton;
	private View menuButton;
	private TextView headerText;
	private TextView headerStateText;
	private AdvancedRecyclerView chatList;
	private LinearLayout inputContainer;
	private HudRootView hudRoot;
	private ControlKeyboardDetector keyboardDetector;
	private ControlConnectionState connectionState;
	private final Runnable headerReset = new Runnable() {
		@Override
		public void run() {
			updateHeaderState(3);
		}
	};
	/**
	 * The relay's connection state reaches the strip while the room is shown, as on the other
	 * screens with one; its Retry restarts the relay session, as in the game room.
	 */
	private final ConnectStateListener connectListener = new ChatSessionRefresher() {
		@Override
		public void onCountChanged(int count) {
			if (connectionState != null)
				connectionState.setConnectState(count);
		}

		@Override
		public void onRefresh() {
		}
	};
	private final ControlConnectionState.ConnectionListener retryListener = new ControlConnectionState.ConnectionListener() {
		@Override
		public void getServerClient() {
			if (isAdded())
				getChatRoomActivity().startServerClient();
		}

		@Override
		public void initFacebook() {
			getServerClient();
		}

		@Override
		public void onLoading(boolean isLoading) {
		}
	};
	/**
	 * The state line shows the status the cache reports for the other member, as in the game room.
	 */
	private final CacheListener statusListener = new CacheListener() {
		@Override
		public void onEntryUpdated(String userId, String status) {
			ProfileView other = chatRoom != null ? chatRoom.findOtherProfile() : null;
			if (headerStateText != null && other != null && other.getUserId().equals(userId)) {
				headerStateText.setText(status);
				headerStateText.setVisibility(View.VISIBLE);
			}
		}
	};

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
		menuButton = view.findViewById(R.id.btnOpenMenu);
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
		menuButton.setOnClickListener(this);
		keyboardDetector.setListener(this);
		connectionState.setListener(retryListener);
		hudRoot.setVisibility(View.GONE);
		for (int id : MODE_BUTTONS) {
			view.findViewById(id).setOnClickListener(this);
			view.findViewById(id).setVisibility(View.VISIBLE);
		}
		// A view recreated for a retained instance gets the input row of the loaded room again.
		panels.clear();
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
		connectionState.setConnectState(getProfile().getChatClient().getThrottle().getState());
		getServerApi().addListener(connectListener, new int[]{0, 4});
		if (chatRoom == null) {
			showProgress(true);
			loadChatRoom();
		} else {
			getServerApi().setSession(chatRoom.getChat());
			chatRoom.onResume();
			requestOpponentStatus();
			if (panel != null)
				panel.onResume();
			requestMessages(MessageDirection.FORWARD);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		keyboardDetector.stop();
		connectionState.disconnect();
		getServerApi().removeListener(connectListener, 0, 4);
		getProfile().getStatusCache().unsubscribe(statusListener);
		if (chatRoom != null) {
			chatRoom.stopMedia();
			getServerApi().clearSession(chatRoom.getChat());
		}
		if (panel != null) {
			panel.onPause();
			panel.onLeave();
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
				if (isResumed())
					requestOpponentStatus();
				requestMessages(MessageDirection.BACKWARD);
			}
		};
		loadTask.executeOnExecutor(ThreadPools.EXECUTOR, getArguments());
	}

	/**
	 * A banned pal's state line says so; otherwise the status cache reports the pal's presence.
	 */
	private void requestOpponentStatus() {
		ProfileView profile = chatRoom.findOtherProfile();
		if (profile == null)
			return;
		if (!ProfileHelper.isBanned(profile))
			getProfile().getStatusCache().subscribe(profile.getUserId(), chatRoom.getTag(), statusListener);
		else
			statusListener.onEntryUpdated(profile.getUserId(), ProgramHelper.getString(R.string.banned));
	}

	/**
	 * Shows the other members' names and the panel shown before, the text input at first. A
	 * picture tapped in the list opens among the room's pictures in the previewer.
	 */
	private void bindRoom() {
		adapter.setServer(chatRoom);
		headerText.setText(chatRoom.getMemberNames());
		chatRoom.setChatHandler(new ImageResultCallback() {
			@Override
			public void onResult(ImageFileSource imageSource) {
				List<FileSource> items = new ArrayList<>();
				for (MessageData m : adapter.getItems())
					if (m.getPriority() == MessageFlags.IMAGE)
						items.add((ImageFileSource) m);
				ActivityImagePreviewer.open(getActivity(), items, imageSource);
			}
		});
		switchPanel(panel != null ? panel.getType() : EntityTypes.InputMode.TEXT);
	}

	/**
	 * Puts the panel of the mode, created once per view, into the input container in place of the
	 * one shown, and marks the mode's button.
	 */
	private void switchPanel(EntityTypes.InputMode mode) {
		if (panel != null && panel.getType() != mode)
			panel.onLeave();
		panel = panels.get(mode);
		if (panel == null)
			panels.put(mode, panel = createPanel(mode));
		View inputView = panel.getView();
		if (inputView.getParent() != null)
			((ViewGroup) inputView.getParent()).removeView(inputView);
		inputContainer.removeAllViews();
		inputContainer.addView(inputView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		inputView.setVisibility(View.VISIBLE);
		panel.onRefresh(true, null);
		for (int i = 0; i < MODES.length; i++)
			ChatIconBinder.instance.bindIcon(MODES[i], getView().findViewById(MODE_BUTTONS[i]), MODES[i] == mode);
	}

	private ChatInputController createPanel(EntityTypes.InputMode mode) {
		switch (mode) {
			case AUDIO:
				ChatAudioInputController audio = new ChatAudioInputController(getActivity(), hudRoot, this, chatRoom);
				audio.setListener(this);
				return audio;
			case PHRASE_BOOK:
				PhraseBookChatView phraseBook = new PhraseBookChatView(getActivity(), hudRoot, chatRoom, this, true, false);
				phraseBook.setListener(this);
				return phraseBook;
			case ADD:
				ChatImageInputController images = new ChatImageInputController(getActivity(), hudRoot, this, chatRoom);
				images.setListener(this);
				return images;
			default:
				inputControl = new ChatInputTextControl(getActivity(), hudRoot, this, chatRoom);
				inputControl.setListener(this);
				return inputControl;
		}
	}

	/**
	 * A message forwarded or a text or pictures shared into the chat are sent once the room's first
	 * history is in the list, pictures only where the room's picture rule allows (its dialog says why
	 * not); the extras are then dropped so they are not sent again.
	 */
	private void sendShared() {
		if (chatIntent == null)
			return;
		sendText(chatIntent.getMessage());
		chatIntent.removeMessage();
		Bundle extras = chatIntent.getExtras();
		switch (chatIntent.getShareType()) {
			case 1:
				sendText(extras.getString("ShareData"));
				break;
			case 2:
				if (chatRoom.checkSendPhoto())
					sendPicture((Uri) extras.getParcelable("ShareData"));
				break;
			case 3:
				ArrayList<Uri> uris = extras.getParcelableArrayList("ShareData");
				if (uris != null && chatRoom.checkSendPhoto())
					for (Uri uri : uris)
						sendPicture(uri);
				break;
		}
		chatIntent.removeShareExtras();
	}

	/**
	 * The image manager returns the paths of the pictures taken or picked under "Tag"; each is
	 * sent as a picture message.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK && chatRoom != null)
			for (String path : ShareRequest.fromJson(data.getStringExtra("Tag")).getImages())
				sendPicture(Uri.fromFile(new File(path)));
	}

	/**
	 * The picture is scaled into the media cache with its thumbnail, which the image message
	 * names and sizes.
	 */
	private void sendPicture(Uri uri) {
		ImageMessage picture = uri != null && uri.getPath() != null
				? ImageProcessor.createMessageImage(getProfile(), chatRoom.getTag(), new File(uri.getPath()), false) : null;
		if (picture != null)
			send(adapter.addImageMessage(picture, chatRoom));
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
				// The history's merge keeps only its date row in front, so what is shared follows it.
				if (args.getInt("Direction", 0) == MessageDirection.BACKWARD.ordinal())
					sendShared();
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
	private void send(MessageItem item) {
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
		headerText.setText(chatRoom.getMemberNames());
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

	/**
	 * States 1 and 2 pass, as in the game room: three seconds later the state line shows 3.
	 */
	@Override
	public void updateHeaderState(int state) {
		ActivityChatRoom activity = getChatRoomActivity();
		if (activity == null || headerStateText == null)
			return;
		headerStateText.removeCallbacks(headerReset);
		if (state == 1 || state == 2)
			headerStateText.postDelayed(headerReset, 3000L);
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
		if (v == menuButton && chatRoom != null && chatRoom.findOtherProfile() != null)
			showContextMenu();
		for (int i = 0; i < MODE_BUTTONS.length; i++)
			if (v.getId() == MODE_BUTTONS[i] && chatRoom != null)
				switchPanel(MODES[i]);
	}

	/**
	 * The game room's menu items that a plain room has: the pal's page (1) and ignoring the chat
	 * (2), which hides it from the chat list and closes the room once the user confirms.
	 */
	private void showContextMenu() {
		ContextMenuPopup menu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
			@Override
			public void onItemSelected(int action) {
				if (action == 1 && !ProgramHelper.getProgramController().checkOffline(true)) {
					Intent intent = new Intent(getActivity(), ActivityPreviewProfile.class);
					intent.putExtra("User", chatRoom.findOtherProfile().toString());
					intent.putExtra("Tag", FragmentChatRoom.class.getSimpleName());
					startActivity(intent);
				} else if (action == 2 && !ProgramHelper.getProgramController().checkOffline(true))
					Dialogs.show(getActivity(), null, ProgramHelper.getString(R.string.hide_chat_confirmation),
							ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final String tag = chatRoom.getTag();
									final ChatRoomList rooms = getProfile().getChatRooms();
									ThreadPools.EXECUTOR.execute(new Runnable() {
										@Override
										public void run() {
											rooms.setChatVisible(tag, false);
										}
									});
									getChatRoomActivity().exitChat(true);
								}
							}, null, null, ProgramHelper.getString(R.string.no), null);
			}

			@Override
			public void onMenuDismissed() {
			}
		}).setLayout(R.layout.layout_context_menu2).setItemLayout(R.layout.layout_context_menu_item2);
		menu.addItem(1, null, ProgramHelper.getString(R.string.view_profile));
		if (chatRoom.isEnabled())
			menu.addItem(2, null, ProgramHelper.getString(R.string.ignore_chat));
		try {
			menu.show(getActivity(), menuButton, 0, getResources().getDimensionPixelSize(R.dimen.indent_10));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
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
		return keyCode == KeyEvent.KEYCODE_BACK && panel != null && panel.onBackPressed();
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
		if (panel != null)
			panel.onKeyboardHeight(height);
	}

	@Override
	public void onKeyboardHidden() {
		if (panel != null)
			panel.onHidden();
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
		switchPanel(EntityTypes.InputMode.TEXT);
		inputControl.onRefresh(false, chatItem);
	}

	/*
		ChatAudioInputController.ChatAudioInputListener
	 */

	@Override
	public void onRecordingState(int state) {
	}

	@Override
	public void onTranslateOpened(View inputView, View btnTranslate) {
	}

	@Override
	public void onAudioShown(View inputView, View btnVoice, View btnSwitch) {
	}

	/**
	 * A spoken text the user wants to edit goes on in the text input.
	 */
	@Override
	public void onTranslated(ChatItem chatItem) {
		onPayloadSelected(chatItem);
	}

	@Override
	public void onAudioSent(FileMessage fileMessage) {
		send(adapter.addAudioAttachment(fileMessage, chatRoom));
	}

	@Override
	public void onMessageSent(ChatMessage message) {
		send(adapter.addAudioMessage(message, chatRoom));
	}

	/*
		PhraseBookChatView.PhraseBookListener
	 */

	@Override
	public boolean onPanelsReady(View dataPanel, View avatarSelector, View categoriesList) {
		return false;
	}

	@Override
	public void onLoading(boolean finished) {
	}

	@Override
	public void onResult(TextMessage msg) {
		send(adapter.addFileMessage(msg, chatRoom));
	}

	@Override
	public void onProgress(int index) {
	}

	/**
	 * More phrase books are downloaded on the phrase book tab, as from the phrase book screen.
	 */
	@Override
	public void onClose() {
		ActivityNavigationDiscover.currentSection = EntityTypes.NavigationTab.PHRASE_BOOK_AUDIO;
		startActivity(new Intent(getActivity(), ActivityNavigationDiscover.class));
		getActivity().finish();
	}

	/*
		ChatImageInputController.ChatImageInputListener
	 */

	@Override
	public void onGalleryClick() {
		pickPictures(1);
	}

	@Override
	public void onPhotoClick() {
		pickPictures(2);
	}

	/**
	 * The app has no video recorder or location picker for chat messages.
	 */
	@Override
	public void onTakeVideoClick() {
	}

	@Override
	public void onLocationClick() {
	}

	@Override
	public void onAgoraVideoClick() {
		startCall(2);
	}

	@Override
	public void onAgoraVoiceClick() {
		startCall(1);
	}

	/**
	 * The image manager opens the gallery (source 1) or the camera (2) and names the pictures
	 * after this chat (name type 1).
	 */
	private void pickPictures(int source) {
		Intent intent = new Intent(getActivity(), ActivityImageManager.class);
		intent.putExtra("source", source);
		intent.putExtra("generateNameType", 1);
		intent.putExtra("chatId", chatRoom.getTag());
		startActivityForResult(intent, 1001);
	}

	/**
	 * Camera state 1 is a voice call, 2 a video call; no call was missed before this one, and the
	 * call lasts as long as the user's trust allows.
	 */
	private void startCall(int callType) {
		((CallChatRoom) chatRoom).startCall(callType, 0, ActivityTalking.getCallDurationLimit(getProfile().getDetails()), chatRoom);
	}
}
