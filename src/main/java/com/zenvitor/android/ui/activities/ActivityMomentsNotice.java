/*
 * Shows a single notice tab inside content_frame and keeps a connection-state panel in step with
 * the chat server's connection count. On each resume it reads an action code from the launching
 * intent, turns it into a history type, queues that type on FragmentMomentsNotice for refresh, and
 * hands it to the shown fragment before calling clearAction on the intent wrapper. The panel is
 * connected and a count listener is registered on resume, and both are undone on pause. The
 * current tab survives recreation as its enum ordinal under the "fragment" key.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LocalPhrasesModule;
import com.zenvitor.android.intents.MomentsNoticeIntent;
import com.zenvitor.android.messages.NotificationModel;
import com.zenvitor.android.module.moments.HistoryType;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.fragments.FragmentMomentsNotice;
import com.zenvitor.android.ui.fragments.FragmentMomentsNoticeTabs;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class ActivityMomentsNotice extends HPActivityBase implements ControlConnectionState.ConnectionListener, FragmentMomentsNoticeTabs.TabsListener {

	private final static NoticeTab defaultTab = NoticeTab.NOTICE;
	private LocalPhrasesModule pollHelper;
	private ControlConnectionState connectionState;
	private NoticeTab currentTab = defaultTab;

	/**
	 * onRefresh is ignored and only count changes reach the panel; the null check covers the case
	 * where onCreate saw the activity finishing and never looked the panel up.
	 */
	private final ConnectStateListener connectionListener = new ChatSessionRefresher() {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onCountChanged(int newConnections) {
			if(connectionState != null)
				connectionState.setConnectState(newConnections);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When super.onCreate has already finished the activity, the layout and panel are skipped.
		if (!isFinishing()) {
			setContentView(R.layout.activity_moments_notice);
			connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);
			connectionState.setListener(this);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(currentTab != null)
			outState.putInt("fragment", currentTab.ordinal());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
		if(savedInstanceState.containsKey("fragment")){
			int value = savedInstanceState.getInt("fragment");
			// The stored ordinal is range-checked, so any value outside the enum (for example 5)
			// falls back to NOTICE instead of throwing.
			currentTab = value >= 0 && value < NoticeTab.values().length ? NoticeTab.values()[value] : NoticeTab.NOTICE;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = getCurrentFragment();
		// The current fragment sees the key first; super.onKeyDown runs only if the fragment is
		// not an IFragmentBase or did not consume the event.
		return (fragment instanceof IFragmentBase ? ((IFragmentBase)fragment).onKeyEvent(keyCode, event) : false) || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!isFinishing()) {
			// Media is paused while this screen is in front and restarted in onPause, but only
			// once getPollHelper has created the helper.
			if(pollHelper != null)
				pollHelper.pauseMedia();
			// This must run before showTab because it may reset currentTab to NOTICE.
			Object extra = extractMomentsType();
			showTab(currentTab, extra);
			connectionState.connect(getProfile());
			// onPause removes this listener with the same two codes.
			getServerApi().addListener(connectionListener, new int[]{0, 4});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		connectionState.disconnect();
		if (pollHelper != null)
			pollHelper.restartMedia();
		getServerApi().removeListener(connectionListener, 0, 4);
	}
	
	private Object extractMomentsType()
	{
		MomentsNoticeIntent intent = new MomentsNoticeIntent(getIntent());
		HistoryType momentsType = null;
		int action = intent.getActionCode();
		// Codes of zero or less do nothing. Codes 1, 2 and 3 pick COMMENTS, FOLLOWS and LIKES; any
		// other positive code returns null but still clears the action. For example, action 2
		// queues FOLLOWS, selects NOTICE and returns FOLLOWS.
		if(action > 0)
		{
			switch(action)
			{
				case 1:
					momentsType = HistoryType.COMMENTS;
					FragmentMomentsNotice.pendingRefreshTypes.add(HistoryType.COMMENTS);
					currentTab = NoticeTab.NOTICE;
					break;
				case 2:
					momentsType = HistoryType.FOLLOWS;
					FragmentMomentsNotice.pendingRefreshTypes.add(HistoryType.FOLLOWS);
					currentTab = NoticeTab.NOTICE;
					break;					
				case 3:
					momentsType = HistoryType.LIKES;
					FragmentMomentsNotice.pendingRefreshTypes.add(HistoryType.LIKES);
					currentTab = NoticeTab.NOTICE;
					break;
			}
			intent.clearAction();
		}
		return momentsType;
	}

	private Fragment getCurrentFragment()
	{
		// The tag is the enum name, the same tag showTab uses when it adds the fragment.
		return currentTab == null ? null : getSupportFragmentManager().findFragmentByTag(currentTab.toString());
	}

	private void showTab(NoticeTab tab)
	{
		showTab(tab, null);
	}

	private void showTab(NoticeTab tab, Object argument)
	{
		FragmentManager fm = getSupportFragmentManager();
		// An existing fragment with the tab's tag is reused; otherwise a new one is built, and
		// createFragment returns null for any tab without a case.
		Fragment fragment = fm.findFragmentByTag(tab.toString());
		if(fragment == null) {
			fragment = createFragment(tab);
		}
		if(fragment instanceof HPFragment)
			((HPFragment) fragment).setSession(getAccount());
		applyArguments(fragment, argument);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.content_frame, fragment, tab.toString());
		transaction.show(fragment);
		transaction.commit();
		// onLoading catches and logs any exception thrown by this method.
		currentTab = tab;
	}
	
	private void applyArguments(Fragment fragment, Object argument)
	{
		if(fragment instanceof FragmentMomentsNoticeTabs)
			applyMomentsType((FragmentMomentsNoticeTabs)fragment, argument);
	}

	private void applyMomentsType(FragmentMomentsNoticeTabs fragment, Object arg)
	{
		// Any other argument, including null, leaves the fragment's feed type unchanged.
		if(arg instanceof HistoryType)
			fragment.showFeedType((HistoryType)arg);
	}

	private Fragment createFragment(NoticeTab tab) {
		FragmentMomentsNoticeTabs fragment;
		switch (tab) {
		case NOTICE:
			fragment = new FragmentMomentsNoticeTabs();
			break;
		default:
			fragment = null;
		}
		return fragment;
	}
	
	@Override
	protected TimedAction createServerClient() {
		return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
	}
	
	@Override
	public void initFacebook() {
		startServerClient();
	}

	@Override
	public void getServerClient() {
		startServerClient();
	}

	@Override
	public void onLoading(boolean loading) {
		// After loading ends, the current tab is shown again with no argument, so the intent's
		// history type is not applied a second time.
		if(!loading)
		{
			try {
				showTab(currentTab);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
	}

	@Override 
	public void redirectToSplashIfNeeded(){
		finish();
	}

	@Override
	public void onNoticeItem(NotificationModel item) {
		Intent intent = new Intent(this, ActivityMomentsDetails.class);
		// The details screen is opened keyed by the notification's subtitle.
		ActivityMomentsDetails.putMomentExtras(intent, item.getSubtitle());
		startActivity(intent);
	}

	public LocalPhrasesModule getPollHelper() {
		if (pollHelper == null){
			pollHelper = new LocalPhrasesModule(getProfile(), true, "-1000");
			// A new helper starts paused, matching the state onResume sets; the next onPause
			// restarts it.
			pollHelper.pauseMedia();
		}
		return pollHelper;
	}

	private static enum NoticeTab
	{
		/**
		 * Saved state stores the ordinal, not this value.
		 */
		NOTICE(0);

		private final int value;

		private NoticeTab(int value) {
			this.value = value;
		}
	}
}
