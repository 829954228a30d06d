/*
 * Edits the feed filter settings of one feed type in a single-page fragment host. The type comes
 * from the "settingType" extra set by applySettingType, which rejects types the profile's task
 * runner does not support. A fresh start takes the params from the copy of that type's config, and
 * recreation restores type and params from JSON. While resumed, a connection-state view is
 * connected and a listener is registered for ids 0 and 4; both are undone in onPause. The filter
 * fragment's result sets RESULT_OK when something changed, RESULT_CANCELED otherwise, and
 * finishes.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.json.TypedParams;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.fragments.FragmentMomentsFilters;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class ActivityMomentsFilters extends HPActivityBase implements  ControlConnectionState.ConnectionListener {
	private static final MomentsFiltersPage defaultPage = MomentsFiltersPage.FILTERS;
	private MomentsFiltersPage currentPage = defaultPage;
	private TypedParams filterData = new TypedParams();
	/**
	 * Forwards count changes to the connection view; the null check covers calls before onCreate
	 * assigns the view.
	 */
	private final ConnectStateListener chatStateListener = new ChatSessionRefresher() {
		@Override
		public void onRefresh() {
		}
		
		@Override
		public void onCountChanged(int type) {
			if(connectionView != null)
				connectionView.setConnectState(type);
		}
	};
	
	private ControlConnectionState connectionView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isFinishing()) 
			return; 

		setContentView(R.layout.activity_moments_filter);
		
		// State is restored here rather than in onRestoreInstanceState, so filterData is ready
		// before onResume shows the page.
		if(savedInstanceState==null) {
			filterData.setType(getIntent().getStringExtra(KEY_SETTING_TYPE));
			// The params come from copy() of the task runner's config for the type just read.
			filterData.setParams(getProfile().getTaskRunner().getConfig(filterData.getType()).copy());
		}
		else
			restoreState(savedInstanceState);

		// onResume and onPause use this view without a null check, so the layout must contain
		// pnlStates.
		connectionView = (ControlConnectionState) findViewById(R.id.pnlStates);
		connectionView.setListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (currentPage != null)
			outState.putInt("fragment", currentPage.ordinal());
		if (filterData != null)
			outState.putString("data", TypedParams.toJson(filterData));
	}
	
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("fragment")) {
			int pageIndex = savedInstanceState.getInt("fragment");
			// An index outside the enum falls back to FILTERS, the only page.
			currentPage = (pageIndex >= 0 && pageIndex < MomentsFiltersPage
					.values().length ? MomentsFiltersPage.values()[pageIndex]
					: MomentsFiltersPage.FILTERS);
		}
		if (savedInstanceState.containsKey("data")) 
			filterData = TypedParams.fromJson(savedInstanceState.getString("data"));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		Fragment fragment = currentFragment();
		if (fragment instanceof IFragmentBase)
			handled = ((IFragmentBase) fragment).onKeyEvent(keyCode, event);
		return handled?handled:super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) 
			return;

		showPage(currentPage, filterData);
		connectionView.connect(getProfile());
		// The listener is registered for ids 0 and 4, and onPause removes the same pair, so the
		// two lists must stay equal.
		getServerApi().addListener(chatStateListener, new int[]{0, 4});
	}

	@Override
	protected void onPause() {
		super.onPause();
		connectionView.disconnect();
		getServerApi().removeListener(chatStateListener, 0, 4);
	}
	
	private Fragment currentFragment()
	{
		return currentPage==null?null:getSupportFragmentManager().findFragmentByTag(currentPage.toString());
	}
	
	private void showPage(MomentsFiltersPage page, TypedParams params) {
		// get the fragment manager
		FragmentManager fragmentManager = getSupportFragmentManager();
		// set an existing, or create a new fragment
		Fragment fragment = fragmentManager.findFragmentByTag(page.toString());
		// A fragment already registered under the page tag is reused and bound again.
		if (fragment == null) 
			fragment = createFragment(page);

		if(fragment instanceof HPFragment)
			((HPFragment)fragment).setSession(getAccount());
		
		// bind the data
		bindFragment(fragment, params);
		// prepare fragment change
		FragmentTransaction fragmentTrasaction = fragmentManager.beginTransaction();

		// replace the old fragment with the new
		fragmentTrasaction.replace(R.id.content_frame, fragment, page.toString());
		fragmentTrasaction.show(fragment);
		// apply the changes
		fragmentTrasaction.commit();

		// store the current page
		currentPage = page;
	}

	private void bindFragment(Fragment fragment, TypedParams params) {
		// A non-null params becomes the state that onSaveInstanceState and getFilterData expose.
		if (params != null)
			filterData = params;
		if (fragment instanceof FragmentMomentsFilters)
			bindFiltersFragment((FragmentMomentsFilters) fragment, params);
	}
	
	private void bindFiltersFragment(FragmentMomentsFilters fragment, TypedParams filterData1) {
		fragment.setFilterState(filterData1);
		fragment.setListener(new FragmentMomentsFilters.FilterListener(){
			@Override
			public void onFilterResult(TypedParams result, boolean isChanged) {
				// Analytics events are logged only for the ALL and POPULAR types, compared by
				// their string form; other types log nothing.
				if(result.getType().toString().equals(FeedType.ALL.toString()))
					AnalyticsTracker.logEvent("OK（All）");
				else if(result.getType().toString().equals(FeedType.POPULAR.toString()))
					AnalyticsTracker.logEvent("OK（Popular）");
				// The caller learns through the result code whether the filters changed.
				if(isChanged)
					setResult(RESULT_OK);
				else 
					setResult(RESULT_CANCELED);
				finish();
			}
			});
	}
	
	@Override
	protected TimedAction createServerClient() {
		// The server client groups a session timer and a profile timer for the current profile.
		return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
	}
	
	public TypedParams getFilterData() {
		return filterData;
	}
	
	public enum MomentsFiltersPage {
		FILTERS(0);

		private final int pageIndex;
		
		public int getPageIndex() {
			return pageIndex;
		}

		MomentsFiltersPage(int index) {
			pageIndex = index;
		}

	}

	private Fragment createFragment(MomentsFiltersPage page) {
		Fragment fragment = null;
		switch (page) {
		case FILTERS:
			fragment = new FragmentMomentsFilters();
			break;
		}
		return fragment;
	}
	
	private static final String KEY_SETTING_TYPE = "settingType"; 
	
	public static void applySettingType(ProfileContext profile, Intent intent,  FeedType type) {
		// An unsupported type throws IllegalArgumentException before the extra is written.
		if(!profile.getTaskRunner().isSupported(type.toString()))
			throw new IllegalArgumentException("EFeedType is not supported");
		intent.putExtra(KEY_SETTING_TYPE, type.toString());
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
	public void onLoading(boolean b) {
	}

}
