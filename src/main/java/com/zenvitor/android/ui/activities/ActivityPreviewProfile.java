/*
 * Shows a user's profile through a single FragmentPreviewProfile hosted in content_frame. The
 * profile comes from the "User" extra as text and is swapped for the repository copy when one
 * exists. It is combined with that user's dynamic data from the camera helper into PreviewArgs for
 * the fragment. onResume registers the dynamic-data, favorites and connection-count listeners and
 * shows the fragment again; onPause removes the favorites and connection listeners. The fragment
 * reports back through onEvent with integer codes, which lead to closing with a result, favorite
 * handling, progress display or opening the moments screen on a given tab.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenvitor.android.cache.CacheListener;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.entities.entries.IdentifiedBase;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.fragments.FragmentChatGame;
import com.zenvitor.android.ui.fragments.FragmentChatRoom;
import com.zenvitor.android.ui.fragments.FragmentFindPalsV2;
import com.zenvitor.android.ui.fragments.FragmentMoments;
import com.zenvitor.android.ui.fragments.FragmentPreviewProfile;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class ActivityPreviewProfile extends HPActivityBase implements IEventListener, ControlConnectionState.ConnectionListener {
	/**
	 * The enum name doubles as the fragment tag, so getCurrentFragment and showFragment find the
	 * same instance.
	 */
	private PreviewMode currentMode = PreviewMode.PREVIEW_PROFILE;
	private FullScreenProgress progress;
	private ProfileView profile;
	private String tag;
	/**
	 * Latest dynamic data for the shown user; it is reset on each resume unless the tag names
	 * FragmentFindPalsV2, in which case the previous value is kept and pushed again.
	 */
	private String dynamicData = "";
	/**
	 * Non-null only while the remove-from-favorites confirmation exists, which stops a second
	 * dialog from being built.
	 */
	private DialogContainer dialog;
	private boolean isOwnProfile;
	private boolean isCurrentUser;
	private ControlConnectionState connectionState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing())
			return;

		try
		{
			profile = ProfileFactory.parseProfile(getIntent().getExtras().getString("User"));
			tag = getIntent().getExtras().getString("Tag", "");
			// A stored copy in the user repository, looked up by the parsed user id, replaces the
			// one passed in the extra.
			ProfileView storedProfile = getUserDetails().getUserRepository().getUser(profile.getUserId());
			if (storedProfile != null)
				profile = storedProfile;

			// isCurrentUser and isOwnProfile get the same value; only isOwnProfile is passed on to
			// the fragment.
			isCurrentUser = profile.getUserId().compareTo(getAccountKey()) == 0;
			isOwnProfile = isCurrentUser;
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
			finish();
			return;
		}
		
		setContentView(R.layout.activity_previewprofile);

		findConnectionView();
		setConnectionListener();
	}

	/**
	 * On every resume the entries of the shown user are refreshed from user extras. System ids are
	 * left alone.
	 */
	private void redirectToSplashIfNeeded(){
		if (profile != null && !AboutTexts.isSystemId(profile.getUserId())){
			getUserExtras().refreshEntries(profile.getUserId());
		}
	}
	
	private void registerDataListener() {
		// Example: with tag FragmentFindPalsV2 the flag is false, so stored data survives and the
		// listener is registered with true; any other tag, including the empty default, clears the
		// data and registers with false.
		boolean defClearOnDisappear = (tag.equals(FragmentFindPalsV2.class.getSimpleName()) ? false : true);
		if (defClearOnDisappear)
			dynamicData = "";
		else
			if (!StringHelper.isEmpty(dynamicData))
				pushFragmentData();
		getProfile().getCameraHelper().registerListener(profile.getUserId(), dataListener, !defClearOnDisappear);
	}

	private void pushFragmentData(){
		Fragment fragment = getCurrentFragment();
		if (fragment != null && fragment instanceof FragmentPreviewProfile)
		{
			((FragmentPreviewProfile)fragment).setData(new FragmentPreviewProfile.PreviewArgs(profile, dynamicData, isOwnProfile));
		}		
	}
	
	private void findConnectionView() {
		connectionState = (ControlConnectionState)findViewById(R.id.pnlStates);
	}
	
	private void setConnectionListener() {
		connectionState.setListener(this);
	}	

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean isHandled = false;
		// Back always ends the screen through finishWithResult, so the caller receives the user id
		// and dynamic data as an OK result.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			isHandled = true;
		}
		return isHandled || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume no fragment exists yet, so any push from here is skipped, and
		// showFragment below passes the same dynamicData.
		registerDataListener();
		getUserExtras().addListener(favoritesListener);
		redirectToSplashIfNeeded();
		showFragment(currentMode, new FragmentPreviewProfile.PreviewArgs(profile, dynamicData, isOwnProfile));
		connectionState.connect(getProfile());
		// Listens for codes 0 and 4, the same pair that onPause removes.
		getServerApi().addListener(connectListener, new int[]{0, 4});
		// Runs after the preview fragment transaction is committed, so the moments screen opens
		// above the preview.
		handleIntentAction();
	}

	private void handleIntentAction(){
		Intent intent = getIntent();
		int action = intent.getIntExtra("sAction", 0);
		switch (action)
		{
			case 0:
			break;
			case 1:
				openMomentsUser(ActivityMomentsUser.UserTab.MOMENTS);
			break;
		}
		// Removing the extra from the activity's own intent stops the moments screen from opening
		// again when this activity resumes after it; unknown non-zero actions are removed as well.
		if (action != 0)
			intent.removeExtra("sAction");
	}

	@Override
	protected void onPause() {
		super.onPause();
		getUserExtras().removeListener(favoritesListener);
		connectionState.disconnect();
		getServerApi().removeListener(connectListener, 0, 4);
	}

	private Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentByTag(currentMode.toString());
	}

	/**
	 * Reuses a fragment found under the mode's tag, otherwise creates one. The listener is
	 * detached from the current fragment before being attached to the target, which for the same
	 * mode is the same instance and simply gets it back with new data.
	 */
	private void showFragment(final PreviewMode fragmentMode, Object data) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(fragmentMode.toString());
		Fragment fragmentCurrent = (currentMode == null ? null : fm.findFragmentByTag(currentMode.toString()));
		if (fragment == null)
			fragment = createFragment(fragmentMode);
		
		if (fragment instanceof HPFragment)
			((HPFragment)fragment).setSession(getAccount());
		
		if (fragmentCurrent != null && fragmentCurrent instanceof IFragmentBaseExtended)
			((IFragmentBaseExtended)fragmentCurrent).setEventListener(null);
		
		if (fragment instanceof IFragmentBaseExtended){
			IFragmentBaseExtended extended = (IFragmentBaseExtended)fragment;
			extended.setEventListener(this);
			extended.setData(data);
		}
		
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.content_frame, fragment, fragmentMode.toString());
		transaction.show(fragment);
		// The commit is scheduled rather than run at once, so a newly created fragment is not
		// found by its tag until the transaction executes.
		transaction.commit();
		currentMode = fragmentMode;
	}

	/**
	 * PREVIEW_PROFILE is the only mode, so the null default is not reached with the current enum.
	 */
	private Fragment createFragment(PreviewMode mode) {
		Fragment fragment = null;
		switch (mode) {
		case PREVIEW_PROFILE:
			fragment = new FragmentPreviewProfile();
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public void onEvent(Object sender, int event, Object data) {
		if (sender instanceof FragmentPreviewProfile) {
			if (event == 1)
				finishWithResult();
			else if (event == 2)
				handleFavoriteResult(data);
			else if (event == 0)
				showProgress((boolean) data);
			else if (event == 3)
				openMomentsUser(ActivityMomentsUser.UserTab.MOMENTS);
			else if (event == 5)
				openMomentsUser(ActivityMomentsUser.UserTab.FANS);
			else if (event == 4)
				openMomentsUser(ActivityMomentsUser.UserTab.FOLLOWS);
		}
	}
	
	private void openMomentsUser(ActivityMomentsUser.UserTab tab){
		startActivity(ActivityMomentsUser.newIntent(this, profile.getUserId(), profile, tab));
		overridePendingTransition(-1,-1);
	}
	
	/**
	 * Null data sends the shown user through sendAccount and flags the chat for reload; a
	 * UserSettings with order 0 asks for confirmation before removing the entry; any other order
	 * only refreshes the fragment. System ids are skipped entirely.
	 */
	private void handleFavoriteResult(Object data) {
		final ProfileView current = getAccountInfo();
		if (current != null && profile != null) {
			if (!AboutTexts.isSystemId(profile.getUserId())){
				if (data == null){
					getUserExtras().sendAccount(current.getUserId(), profile);
					ChatSettings localStore = getLocalStore();
					if (localStore != null)
						localStore.setNeedReloadChat(true);
				} else {
					final UserSettings favorite = (UserSettings) data;
					if (favorite.getOrder() == 0) {
						if (dialog == null) {
							dialog = Dialogs.create(this, null, String.format(ProgramHelper.getString(R.string.ask_remove_from_favorites), AliasEntry.resolveAlias(profile, getProfile())), ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Marking the result lets the dismiss listener tell a
									// confirmed removal apart from any other way the dialog
									// closes.
									ActivityPreviewProfile.this.dialog.setResult(true);
									getUserExtras().removeEntry(current.getUserId(), profile.getUserId());
									ChatSettings localStore = getLocalStore();
									if (localStore != null)
										localStore.setNeedReloadChat(true);
								}
							}, null, null, ProgramHelper.getString(R.string.no), null);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// Without a confirmed result the fragment is refreshed from
									// the same favorite object, and the field is cleared so a
									// later click can build a new dialog.
									if (ActivityPreviewProfile.this.dialog.getResult() == null)
										updateFavoriteState(favorite);
									ActivityPreviewProfile.this.dialog = null;
								}
							});
						} else {
							// While a dialog already exists, the new favorite is only reflected in
							// the fragment.
							updateFavoriteState(favorite);
						}
					} else {
						updateFavoriteState(favorite);
					}
				}
			}
		}
	}

	private void updateFavoriteState(UserSettings data){
		if (profile != null){
			Fragment fragment = getCurrentFragment();
			if (fragment != null && fragment instanceof FragmentPreviewProfile)
			{
				((FragmentPreviewProfile)fragment).updateFavoriteState(data);
			}
		}
	}
	
	private void finishWithResult() {
		if (tag != null){
			boolean isChatRoom = tag.equals(FragmentChatRoom.class.getSimpleName());
			boolean isGame = tag.equals(FragmentChatGame.class.getSimpleName());
			// When the tag names ActivitySplash, the navigation chat starts in a cleared task
			// before this activity finishes.
			if (!isChatRoom && !isGame && tag.equals(ActivitySplash.class.getSimpleName()))
			{
				Intent intent = new Intent(this, ActivityNavigationChat.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				this.startActivity(intent);
			}
		}	
		
		// The result carries the camera helper's current dynamic data for the user, read fresh
		// rather than from the dynamicData field, plus the user id.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("DynamicData",
				getProfile().getCameraHelper()
						.getDynamicData(profile.getUserId()));
		returnIntent.putExtra("UserId", profile.getUserId());
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	@Override
	protected IFullScreenProgress createFullScreenProgress() {
		// Created on the first call and returned on every later one.
		if (progress == null)
			progress = new FullScreenProgress(this);
		return progress;
	}

	public static Intent createIntent(Activity activity, String tag, ProfileView profile){
		Intent intent = new Intent(activity, ActivityPreviewProfile.class);
		intent.putExtra("User", profile.toString());
		// Only whether tag is empty matters: a non-empty tag is stored as FragmentMoments's simple
		// name, and without one onCreate reads the empty default.
		if (!TextUtils.isEmpty(tag))
			intent.putExtra("Tag", FragmentMoments.class.getSimpleName());
		return intent;
	}
	
	/**
	 * Action 1 makes the next onResume open the moments tab, and handleIntentAction then removes
	 * the extra.
	 */
	public static Intent withAction(Intent intent, int action) {
		intent.putExtra("sAction", action);
		return intent;
	}

	/**
	 * The enum name serves as the fragment tag; value is not read in this class.
	 */
	public enum PreviewMode {
		PREVIEW_PROFILE(0);

		private final int value;

		public int getValue() {
			return value;
		}

		private PreviewMode(int value) {
			this.value = value;
		}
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
	public void onLoading(boolean isLoading) {
		// When loading ends, the fragment is shown again with fresh PreviewArgs; failures are only
		// logged.
		if (!isLoading)
			try
			{
				showFragment(currentMode, new FragmentPreviewProfile.PreviewArgs(profile, dynamicData, isOwnProfile));
			} catch (Exception ex)
			{
				AppLogger.logUntaggedError(ex);
			}
	}
	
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
	
	private final IdentifiedBase favoritesListener = new IdentifiedBase() {
		@Override
		public void process(String id, int groupId, UserSettings data) {
			// Only updates for the shown user in group 1 reach the fragment.
			if (profile != null && profile.getUserId().compareTo(id) == 0 && groupId == 1)
				updateFavoriteState(data);
		}
	};
	
	private final CacheListener dataListener = new CacheListener() {
		@Override
		public void onEntryUpdated(String userId, String dynamicData) {
			// Stores the data first, so a later showFragment or onLoading call passes the same
			// value the fragment just received.
			ActivityPreviewProfile.this.dynamicData = dynamicData;
			pushFragmentData();
		}
	};

}
