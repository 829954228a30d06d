/*
 * Hosts a two-page flow for writing a post, an editor page and a phrase-picking page, swapped
 * inside one content frame and found again by a tag equal to the page's enum name. A DraftPost in
 * momentData is the shared state. It is loaded from the profile on create, written to the
 * saved-instance bundle as JSON, handed to whichever page is shown, and replaced by any non-null
 * draft a page passes back. The back key returns from the phrase page to the editor, and from the
 * editor it goes to handleBack, which finishes at once for an empty self-only draft and otherwise
 * offers a save choice. A phrase module is created lazily, paused while the activity is resumed
 * and restarted on pause.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.LinkVariables;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LocalPhrasesModule;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.DraftPost;
import com.zenvitor.android.help_classes.TransferFiles;
import com.zenvitor.android.servers.central.auth.AuthTokens;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.servers.mode.PhraseBookSource;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.fragments.FragmentMomentsCreate;
import com.zenvitor.android.ui.fragments.FragmentPhrasebooks;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityMomentsCreate extends HPActivityBase implements FragmentPhrasebooks.ServerProvider {
	/**
	 * Stays null until getPhrasesModule creates it, so the lifecycle methods check it before use.
	 */
	private LocalPhrasesModule chatSession;
	private static final MomentsCreatePage defaultPage = MomentsCreatePage.MOMENTS_CREATE;
	/**
	 * Persisted by ordinal in onSaveInstanceState and mapped back in onRestoreInstanceState.
	 */
	private MomentsCreatePage currentPage = defaultPage;
	private DraftPost momentData = new DraftPost();
	private BottomSheetMenuDialog menuDialog;
	private IFullScreenProgress progressView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (isFinishing()) 
			return; 
		
		// A stored draft is kept only if it has content or is not self-only; otherwise the fresh
		// DraftPost stays and may get the configured default interest.
		DraftPost draft = momentData.load(getProfile());
		if(draft != null && (!draft.isEmpty() || !draft.isSelfOnly()))
			momentData = draft;
		else {
			// preselect the configured default interest for a new post
			LinkVariables.VariablesData.TrustValues.PostSettings cfgPost = ProgramHelper.getApp().getPostSettings();
			// With a categories limit of 0 nothing is preselected, and an existing interest list
			// or an empty default interest also skips it.
			if(cfgPost.getCategoriesLimit() > 0) {
				if(!momentData.hasInterests() && !TextUtils.isEmpty(cfgPost.getDefaultInterest())) {
					List<String> lstInterests = new ArrayList<String>();
					lstInterests.add(cfgPost.getDefaultInterest());
					momentData.setInterests(lstInterests);
				}
			}
		}
		
		setContentView(R.layout.activity_moments_create);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The page is stored by ordinal, so reordering the enum constants changes which page a
		// saved state restores.
		if (currentPage != null)
			outState.putInt("fragment", currentPage.ordinal());
		if (momentData != null)
			outState.putString("data", DraftPost.toJson(momentData));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("fragment")) {
			int pageIndex = savedInstanceState.getInt("fragment");
			// An index outside the enum falls back to the editor; with two pages, a stored 5 gives
			// MOMENTS_CREATE.
			currentPage = (pageIndex >= 0 && pageIndex < MomentsCreatePage
					.values().length ? MomentsCreatePage.values()[pageIndex]
					: MomentsCreatePage.MOMENTS_CREATE);
		}
		// The restored draft replaces the one loaded in onCreate, and onResume then shows it.
		if (savedInstanceState.containsKey("data")) 
			momentData = DraftPost.fromJson(savedInstanceState.getString("data"));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		Fragment fragment = currentFragment();
		// The visible fragment gets the first chance at every key.
		if (fragment instanceof IFragmentBase)
			handled = ((IFragmentBase) fragment).onKeyEvent(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!handled) {
				// An unhandled back on the phrase page returns to the editor with the current
				// draft instead of leaving the activity.
				if (currentPage == MomentsCreatePage.INPUT_PHRASES) {
					showPage(MomentsCreatePage.MOMENTS_CREATE, momentData);
					handled = true;
				}
			}
			if (!handled) {
				handleBack();
				handled = true;
			}
		}
		// Back is always consumed here; other keys the fragment did not handle get the default
		// handling.
		return handled?handled:super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) 
			return;

		// Media is paused while the activity is in the foreground and restarted in onPause.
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
	
	private void showPage(MomentsCreatePage page, DraftPost params) {
		// get the fragment manager
		FragmentManager fragmentManager = getSupportFragmentManager();
		// set an existing, or create a new fragment
		Fragment fragment = fragmentManager.findFragmentByTag(page.toString());
		// A fragment already registered under the page's tag, for example after recreation, is
		// reused and bound again instead of being recreated.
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

	private void bindFragment(Fragment fragment, DraftPost params) {
		// A non-null params becomes the shared draft, so back handling and saved state see the
		// page's latest copy; a null params keeps the old draft but is still passed to the page.
		if (params != null)
			momentData = params;
		if (fragment instanceof FragmentMomentsCreate)
			bindCreateFragment((FragmentMomentsCreate) fragment, params);
		else if (fragment instanceof FragmentPhrasebooks)
			bindPhrasebooksFragment((FragmentPhrasebooks) fragment, params);
	}
	
	private void bindCreateFragment(FragmentMomentsCreate fragment, DraftPost params) {
		fragment.setPost(params);
		fragment.setCallback(new FragmentMomentsCreate.CreateCallback() {

			@Override
			public void onBackRequested() {
				handleBack();
			}
			
			@Override
			public void onPostPublished(DraftPost updates) {
				// A null update is ignored and the activity stays open; otherwise the draft is
				// saved with flag false, a local "postingComplete" broadcast is sent, and the
				// activity finishes.
				if(updates!=null) {
					updates.save(getProfile(), false);
					Intent intent = new Intent().setAction("postingComplete");
					LocalBroadcastManager.getInstance(ProgramHelper.getContext()).sendBroadcast(intent);
					android.support.v4.app.ActivityCompat.finishAfterTransition(ActivityMomentsCreate.this);
				}
			}

			@Override
			public void onPhraseBookRequested(DraftPost updates) {
				// The editor's updates become the shared draft through bindFragment before the
				// phrase page is shown.
				showPage(MomentsCreatePage.INPUT_PHRASES, updates);
			}
			
			@Override
			public void onBusyChanged(boolean isBusy) {
				showProgress(isBusy);
			}
		});
	}

	private void bindPhrasebooksFragment(FragmentPhrasebooks fragment, DraftPost data) {
		fragment.setListener(new FragmentPhrasebooks.PhraseSelectionListener() {
			@Override
			public void onPhraseSelected(TextMessage item) {
				// The selected phrase's file path and size are placed in slot 3 and uploaded
				// through slot 3; both calls pass the same index, so they must change together.
				if(momentData!=null && item!=null) {
					AuthTokens tokens = new AuthTokens(item.getFilePath(), Integer.valueOf(item.getSize()));
					TransferFiles target = new TransferFiles(getProfile());
					target.setFileForSlot(tokens, 3);
					SessionManager.uploadMedia(target, 3, getProfile().getMomentsModule().getHistory().createRequest(), getProfile());
	
					MessageEntry messageItem = MessageFactory.createPhraseMessage(item, MessageFactory.MediaSource.USER_MEDIA);
					// clear the resource flag on the new message
					messageItem.setVersion(messageItem.getChatId() & ~MessageFlags.RESET_RESOURCE);
					
					momentData.addMessage(messageItem);
					
				}
				// The editor is shown again whether or not a phrase was added, so a null selection
				// returns to it unchanged.
				showPage(MomentsCreatePage.MOMENTS_CREATE, momentData);
			}
			
		});
	}

	private Fragment createFragment(MomentsCreatePage page) {
		Fragment fragment = null;
		// Each page needs a case here; a page without one leaves the fragment null for showPage.
		switch (page) {
		case MOMENTS_CREATE:
			fragment = new FragmentMomentsCreate();
			break;
		case INPUT_PHRASES:
			fragment = new FragmentPhrasebooks();
			break;
		}
		return fragment;
	}
	
	private enum MomentsCreatePage {
		MOMENTS_CREATE(0), INPUT_PHRASES(1);

		private final int pageIndex;

		MomentsCreatePage(int index) {
			pageIndex = index;
		}

	}
	
	@Override
	protected TimedAction createServerClient() {
		// The server client groups a session timer and a profile timer for the current profile.
		return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
	}
	
	private void handleBack() {
		Fragment fragment = currentFragment();
		// The editor is asked to save its post before the draft is checked for content.
		if (fragment instanceof FragmentMomentsCreate)
			((FragmentMomentsCreate) fragment).savePost();
		
		// A null draft, or an empty self-only one, finishes without asking; a non-null one is
		// first saved with flag false.
		if(momentData==null || (momentData.isEmpty() && momentData.isSelfOnly())) {
			if(momentData!=null)
				momentData.save(getProfile(), false);
			android.support.v4.app.ActivityCompat.finishAfterTransition(ActivityMomentsCreate.this);
			return;
		}
		
		Activity activity = ProgramHelper.getApp().getCurrentActivity();
		// With no current activity to host the sheet, back does nothing.
		if(activity == null)
			return;

		// Only one sheet is open at a time; the field is cleared on dismiss or on a failed show,
		// so the next back can open it again.
		if(menuDialog == null) {
			menuDialog = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener(){
				@Override
				public void onItemSelected(int item) {
					// Item 0 and item 1 both save and then finish, differing only in the flag:
					// false for item 0, true for item 1. Item 2 takes no action here.
					if(item == 0) {
						if(momentData!=null)
							momentData.save(getProfile(), false);
						android.support.v4.app.ActivityCompat.finishAfterTransition(ActivityMomentsCreate.this);
					}
					else if(item == 1) {
						if(momentData!=null)
							momentData.save(getProfile(), true);
						android.support.v4.app.ActivityCompat.finishAfterTransition(ActivityMomentsCreate.this);
					}
				}
				@Override
				public void onMenuDismissed() {
					menuDialog = null;
				}
			});
			
			menuDialog.addItem(0, null, ProgramHelper.getString(R.string.dont_save));
			menuDialog.addItem(1, null, ProgramHelper.getString(R.string.save_as_draft));
			menuDialog.addItem(2, null, ProgramHelper.getString(R.string.cancel));
			try {
				menuDialog.show(activity);
			} catch (Exception e) {
				// If showing fails the field is reset and the error logged, so a later back tries
				// again.
				menuDialog = null;
				AppLogger.logUntaggedError(e);
			}
		}
	}
	
	@Override
	public void startServerClient() {
		super.startServerClient();
	}
	
	@Override
	protected IFullScreenProgress createFullScreenProgress() {
		// One progress view is created and returned on every later call.
		if(progressView == null)
			progressView = new FullScreenProgress(this);
		return progressView;
	}
	
	public LocalPhrasesModule getPhrasesModule() {
		if (chatSession == null) {
			// Created once for the profile with true and "-1000", and paused at creation;
			// initFacebook hands out this same instance.
			chatSession = new LocalPhrasesModule(getProfile(), true, "-1000");
			chatSession.pauseMedia();
		}
		return chatSession;
	}

	@Override
	public PhraseBookSource initFacebook() {
		return getPhrasesModule();
	}
}
