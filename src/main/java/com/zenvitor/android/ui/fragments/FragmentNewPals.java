/*
 * Shows one list of new chats, taken from the first joined item that is a system item and not
 * restricted, with a top bar of back, new-chats, trash and menu buttons. initViews must run before
 * setupViews, which wires every button to this fragment's onClick. The menu button opens a
 * two-item popup. Its first item submits one notification action per listed chat, and its second,
 * after a yes/no dialog, calls setPinned(false) for each listed chat on a background executor and
 * then reloads. Both actions read the chats back out of the adapter's current rows through
 * getChatFromPrototype.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.messages.ServerFileModel;
import com.zenvitor.android.messages.ServerUploadModel;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.android.servers.chat.NewItemsSession;
import com.zenvitor.android.servers.web.chat.ChatNotifier;
import com.zenvitor.android.servers.web.chat.NotificationAction;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.chat.messaging.SyncHost;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentNewPals extends FragmentChatV2 {
	public FragmentNewPals() {
	}
	
	protected View backButton;
	protected View menuButton;
	protected View topButtons;
	private TextView newChatsButton;
	protected ContextMenuPopup menuPopup;
	private View trashButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_group_pals, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onResume compares pageType with this value, and it logs the event and shows the trash
		// tip only while the two match.
		pageType = getFragmentType();
	}
	
	/**
	 * Left empty, so updateList never moves the list back to the top after it replaces the rows.
	 */
	@Override
	protected void scheduleScrollToTop(List<IModelPrototype> items) {
	}
	
	@Override
	protected boolean hasChildren() {
		return false;
	}
	
	@Override
	protected void initViews(View view){
		backButton = view.findViewById(R.id.btnBack);
		newChatsButton = (TextView) view.findViewById(R.id.btnNewChats);
		topButtons = view.findViewById(R.id.pnlTopButtons);
		trashButton = view.findViewById(R.id.btnTrash);

		header = view.findViewById(R.id.pnlHeader);
		hudRoot = (HudRootView) view.findViewById(R.id.viewHud);

		menuButton = view.findViewById(R.id.btnOpenMenu);
		listView = (ListView) view.findViewById(R.id.lvFreeChats);
		connectionState = (ControlConnectionState) view.findViewById(R.id.pnlStates);
		progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
	}
	
	@Override
	protected void setupViews(View view){
		// The label depends on game mode: new_games when true, new_chats otherwise.
		newChatsButton.setText(ProgramHelper.getString(isGameMode() ? R.string.new_games : R.string.new_chats));
		
		backButton.setOnClickListener(this);
		newChatsButton.setOnClickListener(this);
		trashButton.setOnClickListener(this);
		
		menuButton.setOnClickListener(this);
		
		connectionState.setListener(this);
		
		setupAdapter();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (pageType == getFragmentType()){
			AnalyticsTracker.logEvent("Show New Chats");
			
			// Posting with a 1 ms delay runs the tip on a later pass of the UI message queue
			// instead of inside onResume itself.
			topButtons.postDelayed(new Runnable() {
				@Override
				public void run() {
					getSessionController().showTrashTip(hudRoot, header, trashButton);
				}
			}, 1);
		}
	}
	
	@Override
	protected void updateList(List<IChatItem> joinedList, List<IChatItem> archivedList) {
		// Only the first matching item is used, and the cast requires that item to be a
		// NewItemsSession, or it throws ClassCastException.
		NewItemsSession nis = null;
		for(IChatItem i : joinedList)
			if (i.isSystem() && !i.isRestricted()){
				nis = (NewItemsSession) i;
				break;
			}
		
		// The capacity is only a hint; with a session of 3 items the list ends up with 4 rows,
		// because the border row is added too.
		List<IModelPrototype> list = new ArrayList<IModelPrototype>(nis != null ? nis.size() : 0);
		if (nis == null){
			// With no session the list holds the no-new-chats info row and then the border row, so
			// it is never empty.
			list.add(infoModel.create(ProgramHelper.getString(R.string.no_new_chats)));
		} else {
			for(IChatItem chat : nis.getItems()){
				switch(chat.getType()){
				// Type 4 chats get the favorite model and every other type gets the plain chat
				// model; getChatFromPrototype relies on these two model types to read the chat
				// back.
				case 4:
					list.add(favoriteChatModel.withLink(chat));
					break;
				default:
					list.add(chatItemModel.withLink(chat));
					break;
				}
			}
		}
		
		list.add(borderModel.create());
		
		// Clearing first means the new list replaces the old rows rather than being appended to
		// them.
		adapter.clearItems();
		adapter.setItems(list);
		
		scheduleScrollToTop(list);
	}
	
	@Override
	public int getFragmentType(){
		return ActivityNavigationChat.ChatSection.NEW_PALS.ordinal();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id. Back sends event 4, new chats sends 3 and trash sends 5, and
		// none is sent while listener is null.
		if (v.getId() == menuButton.getId())
		{
			refreshChats();
		}
		else if (v.getId() == backButton.getId()) {
			if (listener != null)
				listener.onEvent(this, 4, null);
		}
		else if (v.getId() == newChatsButton.getId()) {
			if (listener != null)
				listener.onEvent(this, 3, null);
		}
		else if (v.getId() == trashButton.getId()) {
			if (listener != null){
				listener.onEvent(this, 5, null);
			}
		}
	}
	
	/**
	 * A non-null menuPopup means the popup is open, so a second tap does nothing.
	 * onMenuDismissed clears it so the menu can open again.
	 */
	protected void refreshChats() {
		if (menuPopup != null)
			return;
		
		Activity act = ProgramHelper.getProgramController().getCurrentActivity();
		// The menu is not shown without a current activity or while the program controller reports
		// a popup already shown.
		if (act == null || ProgramHelper.getProgramController().isPopupShown(true))
			return;
		
		ContextMenuPopup.IContextMenuListener listener = new ContextMenuPopup.IContextMenuListener() {
			@Override
			public void onItemSelected(int action) {
				// Action 0 runs getListMode at once; action 1 asks first, and only the yes button,
				// which calls notifyParentActivity, is given a listener.
				if(action == 0){
					getListMode();
				}else if (action == 1){
					Dialogs.showDialog(getActivity(), null, ProgramHelper.getString(R.string.archive_all_chats_confirmation), ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							notifyParentActivity();
						}
					}, null, null, ProgramHelper.getString(R.string.no), null);
				}
			}
			
			@Override
			public void onMenuDismissed() {
				menuPopup = null;
			}
		};
		
		menuPopup = new ContextMenuPopup(listener).setLayoutId(R.layout.layout_context_menu2).setItemLayoutId(R.layout.layout_context_menu_item2);
		menuPopup.addItem(0, null, ProgramHelper.getString(R.string.ignore_all_messages));
		menuPopup.addItem(1, null, ProgramHelper.getString(R.string.archive_all_chats));
		
		try {
			// The popup is placed under the menu button, lowered by the indent_10 dimension in
			// pixels.
			final int offset = act.getResources().getDimensionPixelSize(R.dimen.indent_10);
			menuPopup.show(act, menuButton, 0, offset);
		} catch (Exception e) {
			// Clearing menuPopup after a failed show stops the guard at the top from blocking
			// every later tap.
			menuPopup = null;
			AppLogger.logUntaggedError(e);
		}
	}
	
	/**
	 * Returns null for a null prototype, for rows of any other model type such as the info and
	 * border rows, and for a link without a chat room.
	 */
	private ChatRoom getChatFromPrototype(IModelPrototype proto){
		IChatItem line = null;
		if (proto != null){
			if (proto.getModelType() == favoriteChatModel.getModelType()){
				line = ((ServerFileModel)proto).getLink();
			} else if (proto.getModelType() == chatItemModel.getModelType()){
				line = ((ServerUploadModel)proto).getLink();
			}
		}
		
		 return  line != null ? line.getChatRoom() : null;
	}
	
	protected void getListMode(){
		// Builds one type-13 action per chat room name found in the adapter, and submits nothing
		// when no row yields a chat.
		List<NotificationAction> listMessages = new ArrayList<NotificationAction>();
		ChatNotifier chatnotifier = getProfile().getCachedRecord().getChatNotifier();
		for (IModelPrototype proto : adapter.getItems()){
			ChatRoom cr = getChatFromPrototype(proto);
			if (cr != null)
				listMessages.add(NotificationAction.createType13(cr.getName()));
		}
		
		if (!listMessages.isEmpty()){
			try {
				// A submit failure is only logged; the list is left as it is.
				chatnotifier.submitActions(listMessages);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
	}
	
	/**
	 * Archives every listed chat on the executor. It then hides the progress view and reloads
	 * chats from offset 0. A chat that fails is logged and skipped.
	 */
	protected void notifyParentActivity(){
		// The chats are collected on the UI thread, so the background task walks its own list and
		// not the adapter.
		List<ChatRoom> chats = new ArrayList<ChatRoom>();
		for (IModelPrototype proto : adapter.getItems()){
			ChatRoom cr = getChatFromPrototype(proto);
			if (cr != null)
				chats.add(cr);
		}
		
		if (!chats.isEmpty()){
			final SyncHost sync = getProfile().getSyncHost();
			
			// The progress view is shown only when there is something to change, and onPostExecute
			// hides it.
			showProgressView();
			new AsyncTask<Void, Void, Void>(){
				protected Void removeInBackground(Void... params){
					for(ChatRoom cr : chats){
						try {
							// Each chat is handled on its own, so one failure is logged and the
							// loop goes on with the rest.
							sync.getComponents().setPinned(cr.getName(), false);
						} catch (Exception e) {
							AppLogger.logUntaggedError(e);
						}
					}
					return null;
				}
				protected void finishRemoval(Void params){
					super.onPostExecute(params);
					hideProgressView();
					loadChats(0, true);
				}
				protected Void doInBackground(Void... params) {
					return removeInBackground(params);
				}
				
				protected void onPostExecute(Void params) {
					finishRemoval(params);
				}
			}.executeOnExecutor(ThreadPools.EXECUTOR);
		}	
	}
}
