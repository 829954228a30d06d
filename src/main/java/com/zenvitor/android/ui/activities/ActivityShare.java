/*
 * Hosts a forwarding screen for content shared into the app, with a chats tab and a favorites tab
 * whose fragments report the chosen target back through onEvent. onCreate sends the user home
 * unless the extras carry a non-zero ShareType and a ShareData entry. It then binds views,
 * listeners and a search box, and getServerClient rewrites ShareData into local file Uris. The
 * active tab is held in the static currentTab, so it persists across instances and is shown again
 * in onResume. Picking a target can lead to a confirmation for a masked share, which then starts a
 * chat screen carrying the original share extras.
 */
package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.interfaces.IFragmentSearch;
import com.zenvitor.android.controllers.SearchBoxController;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.messages.ProfileSource;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.fragments.FragmentForwardMessageChat;
import com.zenvitor.android.ui.fragments.FragmentForwardMessageFavorites;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;

public class ActivityShare extends HPActivityBase implements View.OnClickListener, IEventListener {
	private View btnBack;
	private TextView btnFavorites;
	private TextView btnChats;
	
	/**
	 * Each field holds the dialog currently on screen and is reset to null on dismiss, so a second
	 * copy is not opened while one is showing.
	 */
	private DialogContainer forwardDialog;
	private DialogContainer chatDialog;
	private int shareType;
	private IFullScreenProgress progressView;
	public enum ForwardTab {
		FORWARD_FREE_CHATS,
		FORWARD_FAVORITES
	}
	private static final ForwardTab DEFAULT_TAB = ForwardTab.FORWARD_FREE_CHATS;
	/**
	 * Static, so the last shown tab is shared by every instance and outlives the activity being
	 * recreated.
	 */
	public static ForwardTab currentTab = DEFAULT_TAB;
	
	//search 
	private TextView txtHeader;
	private SearchBoxController searchController;
	private View btnSearch;
	
	private View pnlHeader;
	private String searchQuery;
	/**
	 * Time of the last back press on the default tab, used for the 3000 ms double-press exit in
	 * handleBackPress.
	 */
	public long lastBackPressTime;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the activity is already finishing after super.onCreate, no views or listeners are set
		// up.
		if (isFinishing())
			return;
		
		Bundle bundle = getIntent().getExtras();
		// shareType is assigned inside the condition; a missing bundle, a missing or zero
		// ShareType, or no ShareData key sends the user home before any layout is set.
		if (bundle == null || (shareType = bundle.getInt("ShareType", 0)) == 0 || !bundle.containsKey("ShareData")) {
			returnToHome();
			return;
		}
		setContentView(R.layout.activity_share);		
		// initViews assigns the fields that setupListeners and the search callbacks use, so it
		// must run first.
		initViews();
		setupListeners();
		getServerClient();		
	}

	private void getServerClient() {
		try {			
			String tmpPath = StoragePaths.getTempPath();
			boolean isValid = true;			
			boolean isDialogNeeded = false;
			// Upper bound on how many items of a multiple-item share are kept.
			final int MAX_COUNT = 10;
	
			Intent intent = getIntent();
			
			// Share types other than 2 and 3 leave ShareData untouched, and isValid stays true.
			switch (shareType) {
				case 2:
					Uri uri = intent.getParcelableExtra("ShareData");
					if (uri != null) {
						// ShareData is replaced with a file Uri for the resolved copy; if the file
						// is null or missing, the original Uri stays in place and the share is
						// still valid.
						try {
							File file = ImageHelper.resolveUriToFile(uri, tmpPath);
							if (file != null && file.exists())
								intent.putExtra("ShareData", Uri.fromFile(file));
						} catch (Exception e) {
							AppLogger.logUntaggedError(e);
							isValid = false;
						}						
					} else {
						isValid = false;
					}
					break;
					
				case 3:					
					ArrayList<Uri> result = new ArrayList<Uri>();
					ArrayList<Uri> uris = intent.getParcelableArrayListExtra("ShareData");
					if (uris != null) {
						
						// For example, 14 incoming Uris are cut to the first 10, and
						// isDialogNeeded is set so the limit dialog is shown.
						if (uris.size() > MAX_COUNT) {
							isDialogNeeded = true;
							ArrayList<Uri> l = new ArrayList<>(MAX_COUNT);
							for (int i = 0; i < MAX_COUNT; ++i) 
								l.add(uris.get(i));
							uris = l;
						}
						
						// Null entries and items that fail to resolve are skipped one by one; the
						// share fails only when none resolve.
						for (Uri itemUri : uris) {							
							if (itemUri == null)
								continue;
							try {
								File file = ImageHelper.resolveUriToFile(itemUri, tmpPath);
								if (file != null && file.exists())
									result.add(Uri.fromFile(file));
							} catch (Exception e) {
								AppLogger.logUntaggedError(e);
							}							
						}						
					} else {
						isValid = false;
					}
					
					if (result.size() > 0) {
						intent.putParcelableArrayListExtra("ShareData", result);						
					} else {
						isValid = false;
					}
					break;
			}
			
			// The limit dialog appears only when the share is otherwise valid and no forwardDialog
			// is already open.
			if (!isValid) {
				returnToHome();
			} else if (isDialogNeeded && forwardDialog == null) {
				forwardDialog = Dialogs.showDialog(this, 
						ProgramHelper.getString(R.string.share), //title
						String.format(ProgramHelper.getString(R.string.you_cant_share_more_then_mask_images), MAX_COUNT), //message
						ProgramHelper.getString(R.string.ok),
						null, 
						null, 
						null, 
						null, 
						null);
				forwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {					
					@Override
					public void onDismiss(DialogInterface dialog) {forwardDialog = null;}
				});
			}
		} catch (Exception e) {
			// Any unexpected failure while preparing the share is logged and sends the user home.
			AppLogger.logUntaggedError(e);
			returnToHome();
		}
	}

	private void initViews() {
		btnBack = findViewById(R.id.btnBack);
		btnFavorites = (TextView) findViewById(R.id.btnFavorites);
		btnChats = (TextView) findViewById(R.id.btnChats);
		progressView = new FullScreenProgress(this);
		txtHeader = (TextView) findViewById(R.id.txtHeader);	
		btnSearch = findViewById(R.id.btnSearch);		
		pnlHeader = findViewById(R.id.pnlHeader);
		
		searchController = new SearchBoxController(getProfile(), ProgramHelper.getAppContext(),
			findViewById(R.id.pnlSearchRoot), 
			btnSearch, 		
			new View[]{ pnlHeader, txtHeader, btnSearch, btnBack},
			new View[]{ btnChats, btnFavorites },
			2
		);
	}

	private void setupListeners() {
		txtHeader.setText(R.string.forward);
		btnBack.setOnClickListener(this);
		btnFavorites.setOnClickListener(this);
		btnChats.setOnClickListener(this);
		searchController.setListener(new SearchBoxController.SearchListener() {
			@Override
			public void onQueryChanged(String text) {
				// Returns early only when the stored and new queries are both non-empty and equal;
				// for example, stored "ann" and new "ann" stops here, while a stored "" and new ""
				// still update and notify.
				String s = initFacebook();
				if (!(TextUtils.isEmpty(s) || TextUtils.isEmpty(text)) && s.compareTo(text) == 0)
					return;
				
				setSearchQuery(text);
				notifySearchFragment();				
			}
			@Override
			public void onClose() {
				// Closing while no query is stored does nothing, so the fragment is not told to
				// clear an already empty search.
				if (TextUtils.isEmpty(initFacebook()))
					return;
				setSearchQuery("");
				notifySearchFragment();
			}			
			private void notifySearchFragment() {
				// Only the current tab's fragment is notified, and only if it implements
				// IFragmentSearch.
				Fragment f = getCurrentFragment();
				if (f instanceof IFragmentSearch)
					((IFragmentSearch) f).setSearchText(initFacebook());
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Rebuilds the tab from the static currentTab on every resume, replacing whatever fragment
		// sits in the content frame.
		showTab(currentTab);
	}
	
	// Closes the search box if it is open; true when it was.
	public boolean redirectToSplashIfNeeded() {
		boolean res = false;
		if (searchController != null && searchController.isActive()) {
			searchController.resetSearch();
			res = true;
		}		
		return res;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The current fragment gets the back key first; the activity handles it only when the
			// fragment does not consume it.
			Fragment fragment = getCurrentFragment();
			if (fragment != null && fragment instanceof IFragmentBase 
					&& ((IFragmentBase) fragment).onKeyEvent(keyCode, event))
				return true;
			if (handleBackPress())
				return true;
		}
		return false;
	}
	
	private boolean handleBackPress() {
		// Back handling order: close an open search, else on the default tab exit after a second
		// press within 3000 ms, else switch to the default tab.
		if (!redirectToSplashIfNeeded()) {
			if (currentTab == DEFAULT_TAB) {
				if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
					returnToHome();
				} else {
					lastBackPressTime = System.currentTimeMillis();
					Toast.makeText(this, ProgramHelper.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
				}
			} else {
				showTab(DEFAULT_TAB);
				// Returns false after switching tabs, so onKeyDown also returns false for this
				// press.
				return false;
			}
		}
		return true;
	}
	
	private Fragment getCurrentFragment() {
		Fragment f = null;
		if (currentTab != null)
			f = getSupportFragmentManager().findFragmentByTag(currentTab.toString());
		return f;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			returnToHome();
		} else if (v.getId() == btnChats.getId()) {
			showTab(ForwardTab.FORWARD_FREE_CHATS);
		} else if (v.getId() == btnFavorites.getId()) {
			showTab(ForwardTab.FORWARD_FAVORITES);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (searchController != null) {
			if (searchController.isActive())
				searchController.submitQuery();
			searchController.setKeyboardVisible(false);
		}
		// The query is cleared on every pause, after any open search has been submitted and the
		// keyboard hidden.
		setSearchQuery("");			
	}
	
	@Override
	protected TimedAction createServerClient() {
		// Groups a session timer and a profile timer, both built for this activity's profile.
		return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
	}
	
	protected String initFacebook() {
		return searchQuery;
	}
	
	protected void setSearchQuery(String query) {
		searchQuery = query;
	}
	
	private void showTab(ForwardTab tab) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(tab.toString());
		Fragment currentFragment = currentTab == null ? null : fm.findFragmentByTag(currentTab.toString());
		
		// A fragment already registered under the tab's name is reused; otherwise a new one is
		// created for the tab.
		if (fragment == null)
			fragment = createTabFragment(tab);
		if (fragment instanceof HPFragment)
			((HPFragment)fragment).setSession(getAccount());
				
		// Detaches this activity from the previous fragment before attaching it to the new one, so
		// only the shown tab's events reach onEvent.
		if (currentFragment != null && currentFragment instanceof IFragmentBaseExtended)
			((IFragmentBaseExtended)currentFragment).setEventListener(null);
		if (fragment != null && fragment instanceof IFragmentBaseExtended)
			((IFragmentBaseExtended)fragment).setEventListener(this);
		
		FragmentTransaction transaction = fm.beginTransaction();
	    // The tab name doubles as the fragment tag that getCurrentFragment and later showTab calls
	    // look up.
	    transaction.replace(R.id.content_frame, fragment, tab.toString());
	    transaction.show(fragment);			
		transaction.commit();
		// currentTab is set only after the commit is issued, and updateTabButtons reads it to
		// style the buttons.
		currentTab = tab;
		updateTabButtons();
	}
	
	private void updateTabButtons(){
		// The selected tab gets the travel-colour text on the normal background, and the other tab
		// gets white text on the thin background.
		switch(currentTab){
			case FORWARD_FREE_CHATS:
				btnChats.setBackgroundResource(R.drawable.btn_tab_orange_right_normal);
				btnChats.setTextColor(ProgramHelper.getColor(R.color.common_travel_color));
				
				btnFavorites.setBackgroundResource(R.drawable.btn_tab_orange_thin_left_normal);
				btnFavorites.setTextColor(ProgramHelper.getColor(R.color.lrp_white));
				break;
				
			case FORWARD_FAVORITES:
				btnChats.setBackgroundResource(R.drawable.btn_tab_orange_thin_right_normal);
				btnChats.setTextColor(ProgramHelper.getColor(R.color.lrp_white));
				
				btnFavorites.setBackgroundResource(R.drawable.btn_tab_orange_left_normal);
				btnFavorites.setTextColor(ProgramHelper.getColor(R.color.common_travel_color));
				break;
		}
	}

	private Fragment createTabFragment(ForwardTab tab) {
		HPFragment fragment = null;		
		switch (tab) {
			case FORWARD_FREE_CHATS: fragment = new FragmentForwardMessageChat(); break;
			case FORWARD_FAVORITES: fragment = new FragmentForwardMessageFavorites(); break;
		}
		
		return fragment;
	}

	@Override
	public void onEvent(Object sender, int eventId, Object data) {
		// Only an event whose id equals the sending fragment's requestCode is acted on; any other
		// event is ignored.
		if (sender instanceof FragmentForwardMessageChat) {
			if (eventId == FragmentForwardMessageChat.requestCode)
				showMaskWarning(data);
		} else if (sender instanceof FragmentForwardMessageFavorites) {
			if (eventId == FragmentForwardMessageFavorites.requestCode)
				showMaskWarning(data);
		}
	}
	
	private void showMaskWarning(Object obj) {
		final ChatRoomIntent intent = new ChatRoomIntent(this);
		// Copies the original share extras, including ShareData, into the chat intent.
		intent.withExtras(getIntent().getExtras());
		String chatTitle = "";
		ProfileView user = null;
		// A chat item supplies its room name and view, and a ProfileSource supplies its profile
		// info; any other object leaves user null, so the method returns below.
		if (obj instanceof IChatItem) {
			IChatItem chatItem = (IChatItem)obj;
			intent.setChatId(chatItem.getChatRoom().getName());
			user = chatItem.getView();
			chatTitle = AliasEntry.resolveAlias(user, getProfile());
		} else if (obj instanceof ProfileSource) {
			ProfileSource src = (ProfileSource)obj;
			intent.setUser(src.getProfileInfo());
			user = src.getProfileInfo();
			chatTitle = AliasEntry.resolveAlias(user, getProfile());
		}
		
		// Stops when no user was found or when promptCompleteProfile returns true.
		if (user == null || ProfileCompletionDialogs.promptCompleteProfile(ProgramHelper.getProgramController().getCurrentActivity(), getProfile(), 
				1))
			return;
		
		ProfileDetails profile = getProfile().getProfileDetails();
		// The confirmation appears only when profile details exist, the mask mode is 1 and
		// ensureChatOpened reports no restriction dialog; otherwise nothing more happens here.
		if (profile == null || (profile.getMaskMode() != 1) || !ensureChatOpened(user, 0))
			return;
		
		// Yes starts the chat and closes this screen, and No only dismisses; the dialog is not
		// cancelable, so one of the two buttons must be pressed.
		if (forwardDialog == null) {
			forwardDialog = Dialogs.showDialog(this, 
					ProgramHelper.getString(R.string.forward_message), //title
					String.format(ProgramHelper.getString(R.string.share_with_mask), chatTitle),
						ProgramHelper.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(intent.getIntent());
								finish();
							}
						}, 
						null, 
						null, 
						ProgramHelper.getString(R.string.no), // no 
						null);
			forwardDialog.setCancelable(false);
			forwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {					
				@Override
				public void onDismiss(DialogInterface dialog) {forwardDialog = null;}
			});
		}
	}
	
	// True when no restriction dialog had to be shown for this user.
	private boolean ensureChatOpened(ProfileView info, int source) {
		// While a restriction dialog is already showing, this returns false without creating
		// another.
		if (chatDialog == null) {
			chatDialog = ActivityNavigationChat.createRestrictionDialog(this, getProfile(), info, source);
			if (chatDialog != null) {
				chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {					
					@Override
					public void onDismiss(DialogInterface dialog) {chatDialog = null;}
				});
			} else {
				return true;
			}
		}		
		return false;
	}
			
	private void returnToHome() {		
		Intent intent = new Intent(this, ProgramController.getMainActivityClass());
		// Clears the task, so the main activity starts fresh and this share screen is not left in
		// the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected IFullScreenProgress createFullScreenProgress() {
		// Returns the instance built in initViews, so it is null until initViews has run.
		return progressView;
	}
}
