/*
 * Shows the details of one moment in a single-page fragment host. The moment id and feed source
 * arrive as intent extras written by the two static helpers, are held in a MomentRef, and survive
 * recreation as JSON in the saved bundle. Each onResume shows the page again, binding the ref and
 * a close listener that finishes the activity. A phrase module, created lazily through
 * getInputController, is paused while the activity is resumed and restarted in onPause.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.json.MomentRef;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LocalPhrasesModule;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.ui.fragments.FragmentMomentsDetails;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class ActivityMomentsDetails extends HPActivityBase  {
	private LocalPhrasesModule chatSession;
	private static final MomentsDetailsPage defaultPage = MomentsDetailsPage.DETAILS;
	private MomentsDetailsPage currentPage = defaultPage;
	/**
	 * Filled from the intent in onCreate and replaced by the saved JSON on restore.
	 */
	private MomentRef momentData = new MomentRef();
	
	public static void putMomentExtras(Intent intent, String momentId) {
		// Without a source the extra carries FeedType.NONE.
		putMomentWithSource(intent, momentId, FeedType.NONE);
	}
	
	public static void putMomentWithSource(Intent intent, String momentId, FeedType feedType) {
		// These keys, "moment" and "srcType", must match the ones onCreate reads.
		intent.putExtra("moment", momentId);
		intent.putExtra("srcType", feedType.toString());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isFinishing()) 
			return; 
		
		setContentView(R.layout.activity_moments_details);
		
		momentData.setMoment(getIntent().getStringExtra("moment"));
		
		try {
			// If the source string cannot be parsed, the error is logged and setSource is skipped;
			// the moment id is already set.
			momentData.setSource(FeedType.fromString(getIntent().getStringExtra("srcType")));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (currentPage != null)
			outState.putInt("fragment", currentPage.ordinal());
		if (momentData != null)
			outState.putString("data", MomentRef.toJson(momentData));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("fragment")) {
			int pageIndex = savedInstanceState.getInt("fragment");
			// There is only one page, so any stored index other than 0 falls back to DETAILS.
			currentPage = (pageIndex >= 0 && pageIndex < MomentsDetailsPage
					.values().length ? MomentsDetailsPage.values()[pageIndex]
					: MomentsDetailsPage.DETAILS);
		}
		if (savedInstanceState.containsKey("data")) 
			momentData = MomentRef.fromJson(savedInstanceState.getString("data"));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		Fragment fragment = currentFragment();
		if (fragment instanceof IFragmentBase)
			handled = ((IFragmentBase) fragment).onKeyEvent(keyCode, event);
		// Keys go to the fragment first and fall back to the default handling when it returns
		// false.
		return handled?handled:super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) 
			return;

		// Media is paused while in the foreground and restarted in onPause; the module exists only
		// after getInputController was called.
		if (chatSession != null)
			chatSession.pauseMedia();

		showPage(currentPage, momentData);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (chatSession != null)
			chatSession.restartMedia();
	}
	
	private Fragment currentFragment()
	{
		return currentPage==null?null:getSupportFragmentManager().findFragmentByTag(currentPage.toString());
	}
	
	private void showPage(MomentsDetailsPage page, MomentRef params) {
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

	private void bindFragment(Fragment fragment, MomentRef params) {
		// A non-null ref replaces the shared one that onSaveInstanceState writes out.
		if (params != null)
			momentData = params;
		if (fragment instanceof FragmentMomentsDetails)
			bindDetailsFragment((FragmentMomentsDetails) fragment, params);
	}
	
	private void bindDetailsFragment(FragmentMomentsDetails fragment, MomentRef data) {
		fragment.setPost(data);
		// Closing from the fragment ends the activity with finish.
		fragment.setCloseListener(new FragmentMomentsDetails.CloseListener(){
			@Override
			public void close() {
				finish();
			}});
	}
	
	/**
	 * The details fragment calls this when the soft keyboard is shown or hidden, so the content
	 * is measured again for the height that is left.
	 */
	public void updateLayout() {
		View content = findViewById(R.id.content_frame);
		// If the content frame is not in the layout, nothing is laid out again.
		if (content != null)
			content.requestLayout();
	}

	public InputController getInputController() {
		if (chatSession == null) {
			// Created once for the profile with true and "-1000", paused at creation, and returned
			// on every later call.
			chatSession = new LocalPhrasesModule(getProfile(), true, "-1000");
			chatSession.pauseMedia();
		}
		return chatSession;
	}
	
	private enum MomentsDetailsPage {
		DETAILS(0);

		private final int pageIndex;

		MomentsDetailsPage(int index) {
			pageIndex = index;
		}

	}

	private Fragment createFragment(MomentsDetailsPage page) {
		Fragment fragment = null;
		switch (page) {
		case DETAILS:
			fragment = new FragmentMomentsDetails();
			break;
		}
		return fragment;
	}

	@Override
	protected TimedAction createServerClient() {
		// The server client groups a session timer and a profile timer for the current profile.
		return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
	}

	@Override
	public void startServerClient() {
		super.startServerClient();
	}
}
