/*
 * Shows chat entries from the server API in two tabs: primary entries under tab 0 and secondary
 * entries under tab 1. While resumed it observes server list changes and rebuilds the list on each
 * change. Each entry is wrapped through one of two prototypes, and the adapter renders it with the
 * controller registered for that prototype. Row actions open a chat room, pass a long press to the
 * host as code 1, or remove an entry in the background and then refresh.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterAdvanced;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.BlockedChatItemController;
import com.zenvitor.android.controllers.BlockedChatItemController2;
import com.zenvitor.android.messages.MessageState;
import com.zenvitor.android.messages.ServerSessionModel;
import com.zenvitor.android.help_classes.ItemActionListener;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSettingsBlockedList extends HPFragment implements View.OnClickListener, IFragmentBaseExtended {
    private IEventListener listener;
	private View btnBack;
    private ListView listView;	
    private ControlTextView emptyText;
	private AdapterAdvanced adapter;
	private ConnectStateListener listObserver;
	private TabController tabController;
	private ViewStub progressStub;
	/**
	 * The adapter picks a row controller by prototype; entries of type 4 are wrapped from
	 * ignoredFactory and all others from archivedFactory.
	 */
	private final ServerSessionModel archivedFactory = new ServerSessionModel(0);
	private final MessageState ignoredFactory = new MessageState(1);	
	/**
	 * Shared by both row controllers, so either kind of row reports through the same callbacks.
	 */
	private ItemActionListener listActionListener = new ItemActionListener() {
		@Override
		public void onItemSelected(IChatItem item) {
			Activity ca = ProgramHelper.getProgramController().getCurrentActivity();
			if (ca != null) {			
				ChatRoomIntent intent = new ChatRoomIntent(ca);
				// Type 4 entries open the chat room with chat type 1; other entries keep the
				// intent's default.
				if (item.getType() == 4)
					intent.setChatType(1);
				intent.setUser(item.getView());			
				startActivity(intent.getIntent());
			}			
		}
		
		@Override
		public void onItemLongPress(IChatItem item) {
			if (listener != null)
				listener.onEvent(FragmentSettingsBlockedList.this, 1, item.getView());			
		}
		
		@Override
		public void onItemButtonClick(IChatItem item, View button) { }
		
		@Override
		public void onItemRemoved(final IChatItem item) {
			// Removal runs only when tryLock(true) returns false; a failing server call is logged,
			// and the list is still refreshed afterwards.
			if (!ProgramHelper.getProgramController().tryLock(true)) {				
				showLoading();			
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try
						{
							getServerApi().removeEntry(item.getChatRoom().getName());
						} catch (Exception ex)
						{
							AppLogger.logUntaggedError(ex);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						hideLoading();
						refreshList();
					}
				}.execute();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every callback reduces to a full refreshList; it is built once in onCreate so the same
		// instance is added in onResume and removed in onPause.
		listObserver = new ConnectStateListener() {
			
			@Override
			public void onRefresh() {
				FragmentSettingsBlockedList.this.refreshList();
			}		
			
			@Override
			public void onCountChanged(int requestCode) {
				onRefresh();
			}
			
			@Override
			public void onListsChanged(List<IChatItem> lastChats, List<IChatItem> sessionChats, boolean isFullList) {
				onRefresh();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings_blocked_list, container, false);
    }
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		initListeners();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered for codes 0 and 4 only while resumed; onPause removes the same codes, so no
		// refresh runs against a paused page.
		getServerApi().addListener(listObserver, new int[] { 0, 4 });
		refreshList();
		AnalyticsTracker.logEvent("Show Blocked Ignored List");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getServerApi().removeListener(listObserver, 0, 4);
	}
	
	private void bindViews()
	{
		btnBack = getView().findViewById(R.id.btnBack);
		listView = (ListView)getView().findViewById(R.id.lvBlockedUsers);
		emptyText = (ControlTextView)getView().findViewById(R.id.txtNoBlockedUsers);
		progressStub = (ViewStub)getView().findViewById(R.id.viewStubProgressInProcess);		
		tabController = new TabController();
		tabController.registerTab(0, 0, (TextView)getView().findViewById(R.id.btnTabArchive));
		tabController.registerTab(1, 1, (TextView)getView().findViewById(R.id.btnTabIgnore));
		// The adapter is created later in initListeners, so this selection must not notify: a
		// refresh here would reach a null adapter.
		tabController.selectTab(0, false);		
	}
	
	private void initListeners()
	{
		btnBack.setOnClickListener(this);
		initAdapter();
	}

	private void initAdapter() {
		adapter = new AdapterAdvanced(getActivity());
		adapter.registerController(archivedFactory, new BlockedChatItemController2(getActivity()).setListener(listActionListener));
		adapter.registerController(ignoredFactory, new BlockedChatItemController(getActivity()).setListener(listActionListener));
		listView.setAdapter(adapter);
	}
	
	
	private void refreshList()
	{
		// Clears the adapter, chooses the source list by selected tab, toggles the empty text
		// against the list view, then wraps every entry.
		adapter.clearItems();
		
		final boolean ignoredList = tabController.getSelectedTab() == 1;
		List<IChatItem> list = ignoredList ? getServerApi().getSecondaryEntries() : getServerApi().getPrimaryEntries();				
		// An empty source shows the text for the current tab and hides the list, and the adapter
		// is still given an empty item list.
		if (list.size() == 0)
		{
			emptyText.setText(ProgramHelper.getContextString(ignoredList ? R.string.there_no_ignored_users : R.string.there_no_archived_users));
			emptyText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else
		{
			emptyText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
		List<IModelPrototype> queItems = new ArrayList<IModelPrototype>();
		for (IChatItem ci : list)
		{
			if (ci.getType() == 4)
				queItems.add(ignoredFactory.withSource(ci));
			else			
				queItems.add(archivedFactory.withLink(ci));
		}
		
		adapter.setItems(queItems);
	}

	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onResult(Object data) {
	}
	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Hides any progress view and returns false, leaving the key for other handlers.
		hideProgress();
		return false;
	}

	@Override
	public int getFragmentType() {
		return ActivityNavigationSettings.SettingsPage.ARCHIVED_AND_IGNORED_LISTS.getValue();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId() && listener != null)
			listener.onEvent(this, 0, null);
	}
	
	protected void showLoading() {
		showProgress();
    }
	
	protected void hideLoading() {
		dismissProgress();
    }
	
	private void onTabChanged(int selectedTab)
	{
		refreshList();
	}
	
	/**
	 * Maps each tab id to its position and label; the position decides whether the left or right
	 * drawable is used.
	 */
	private class TabController
	{
		private int selectedTab = 0;
		private Map<Integer, Pair<Integer, TextView>> tabViews = new HashMap<Integer, Pair<Integer, TextView>>();
		public void registerTab(int position, int tabId, TextView label)
		{
			label.setTag(tabId);
			label.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Integer tabId = (Integer)v.getTag();
					// Clicking the tab already selected does nothing; for example, clicking tab 1
					// while tab 0 is selected calls selectTab(1, true), which refreshes the list.
					if (tabId != selectedTab)
						selectTab((Integer)v.getTag(), true);					
				}
			});
			
			tabViews.put(tabId, new Pair<Integer, TextView>(position, label));
		}
		
		public void styleTab(TextView tab, int pos, boolean active)
		{
			int color = ProgramHelper.getColorCompat(active ? R.color.sp_primary : R.color.lrp_white);
			int background = 0;
			// A position other than 0 or 1 leaves background at 0, which setBackgroundResource
			// treats as removing the background.
			switch (pos)
			{
			case 0:
				background = active ? R.drawable.btn_tab_orange_left_normal : R.drawable.btn_tab_orange_thin_left_normal;
				break;
			case 1:
				background = active ? R.drawable.btn_tab_orange_right_normal : R.drawable.btn_tab_orange_thin_right_normal;
				break;
			}			
			
			tab.setBackgroundResource(background);
			tab.setTextColor(color);
		}
		
		public int getSelectedTab() {
			return selectedTab;
		}
		
		public void selectTab(int tabId, boolean notify)
		{
			// Every tab is first styled inactive, then the chosen one active; an unregistered id
			// leaves all tabs inactive yet is still recorded as selected.
			resetTabs();
			Pair<Integer, TextView> pair = tabViews.get(tabId);
			if (pair != null)
				styleTab(pair.second, pair.first, true);
			
			selectedTab = tabId;
			if (notify)
				onTabChanged(selectedTab);
		}
		
		public void resetTabs() {
			for (Pair<Integer, TextView> p : tabViews.values())
				styleTab(p.second, p.first, false);
		}
	}
}
