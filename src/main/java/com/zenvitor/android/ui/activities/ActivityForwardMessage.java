/*
 * Picks a recipient for the text passed in the "Message" extra, offering two tabs, free chats and
 * favorites, each a fragment placed in the content frame. The visible fragment reports a picked
 * item through onEvent. forwardSelected then opens a chat room with the message after a
 * profile-completion check, a possible restriction dialog and, in mask mode 1, a confirmation
 * dialog. A SearchBoxController in the header keeps the query in searchQuery and pushes it into
 * the current fragment when that fragment implements IFragmentSearch. The back key goes in turn to
 * the fragment, the search box, the tab switch and a press-twice-to-exit check.
 */
package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.interfaces.IFragmentSearch;
import com.zenvitor.android.controllers.SearchBoxController;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.messages.ProfileSource;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.fragments.FragmentForwardMessageChat;
import com.zenvitor.android.ui.fragments.FragmentForwardMessageFavorites;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class ActivityForwardMessage extends HPActivityBase implements View.OnClickListener, IEventListener {
	public static enum ForwardTarget {
		FORWARD_FREE_CHATS,
		FORWARD_FAVORITES
	};
	
	private static final ActivityForwardMessage.ForwardTarget DEFAULT_TARGET = ForwardTarget.FORWARD_FREE_CHATS;
	/**
	 * Static, so the last shown tab is kept across instances of this activity in the same process
	 * and reopened by onResume.
	 */
	public static ActivityForwardMessage.ForwardTarget currentTarget = DEFAULT_TARGET;
	private IFullScreenProgress fullScreenProgress;
	
	/**
	 * Restriction dialog currently shown, or null; its dismiss listener clears it.
	 */
	private DialogContainer maskDialog;
	/**
	 * Mask-mode confirmation dialog currently shown, or null; checked so a second pick does not
	 * stack another one.
	 */
	private DialogContainer pendingDialog;
	
	private TextView chatsTab;
	private TextView favoritesTab;
	
	private SearchBoxController searchController;
	private String searchQuery;
	private View searchButton;
	private View headerPanel;
	
	private TextView headerText;
	private View backButton;
	private View tabsPanel;
	/**
	 * Time of the first back press on the default tab, compared against a 3000 ms window in
	 * handleBackPress.
	 */
	public long lastBackPressTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate may already have finished the activity; then no layout is set up.
		if(isFinishing())
			return;
		
		Bundle bundle = getIntent().getExtras();
        // Without a non-empty message there is nothing to forward, so the screen closes at once.
        if (bundle == null || TextUtils.isEmpty(bundle.getString("Message"))) {
        	finish();
        	return;
        }
        
        setContentView(R.layout.activity_forward_message);
        // getServerClient must run first, because setupSearch uses the views and the controller it
        // creates.
        getServerClient();
        setupSearch();
	}
	
	

	/**
	 * Finds the tab, header and search views and builds the search controller, handing it the
	 * search root and two groups of header views.
	 */
	private void getServerClient() {

        favoritesTab = (TextView)findViewById(R.id.btnFavorites);
        chatsTab = (TextView) findViewById(R.id.btnChats);
        fullScreenProgress = new FullScreenProgress(this);
        tabsPanel = findViewById(R.id.pnlTabs);
        headerPanel = findViewById(R.id.pnlHeader);
        searchButton = findViewById(R.id.btnSearch);
        headerText = (TextView)findViewById(R.id.txtHeader);
        backButton = findViewById(R.id.btnBack);
        searchController = new SearchBoxController(getProfile(), ProgramHelper.getProgramData(), findViewById(R.id.pnlSearchRoot), searchButton, new View[]{searchButton, headerText, backButton}, new View[]{chatsTab, headerPanel, favoritesTab}, 2);
       
        
    }
	
	private void setupSearch() {

        headerText.setText(R.string.forward_message);
        backButton.setOnClickListener(this);
        favoritesTab.setOnClickListener(this);
        chatsTab.setOnClickListener(this);
        
        searchController.setListener(new SearchBoxController.SearchListener() {
            @Override
            public void onQueryChanged(String text) {
                // Refilters unless the new text equals a non-empty old one; e.g. old "ab" and new
                // "ab" is skipped, while old null and new "" still refilters because both count as
                // empty.
                String oldText = redirectToSplashIfNeeded();
                if (TextUtils.isEmpty(oldText) || TextUtils.isEmpty(text) || oldText.compareTo(text) != 0) {
                    setSearchQuery(text);
                    updateFragmentSearch();
                }
            }

            @Override
            public void onClose() {
                // Closing the search clears the filter only if a query was set.
                String oldText = redirectToSplashIfNeeded();
                if (!TextUtils.isEmpty(oldText)) {
                    setSearchQuery("");
                    updateFragmentSearch();
                }
            }

            // Reads the stored query rather than the listener's argument, so it must run after
            // setSearchQuery.
            private void updateFragmentSearch() {
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof IFragmentSearch) {
                    IFragmentSearch frgSearch = (IFragmentSearch) currentFragment;
                    frgSearch.setSearchText(ActivityForwardMessage.this.redirectToSplashIfNeeded());
                }
            }

        });
        
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the remembered tab each time the screen resumes, creating its fragment when none
		// is found.
		showTab(currentTarget);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(searchController != null) {
			// An active search is submitted and the keyboard hidden before the query is reset, so
			// the query does not survive a pause.
			if (searchController.isActive())
				searchController.submitQuery();
			searchController.setKeyboardVisible(false);
		}		
		setSearchQuery("");
	}
	
	/**
	 * Returns the stored search query, which the search listener compares new text against.
	 */
	protected String redirectToSplashIfNeeded() {
		return searchQuery;
	}
	
	protected void setSearchQuery(String value) {
		searchQuery = value;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The current fragment gets the back key first and may consume it; only then does the
			// activity's own handling run.
			Fragment fragment = getCurrentFragment();
			if (fragment != null && fragment instanceof IFragmentBase) {
				if (((IFragmentBase) fragment).onKeyEvent(keyCode, event))
					return true;
			}
			
			if (handleBackPress()) 
				return true;
		}
		
		// Other keys, and a back press not handled here, return false without calling the base
		// method.
		return false;
	}

	/**
	 * Closes an active search and reports that the back press was used for it.
	 */
	public boolean initFacebook()  {
		
		if (searchController != null && searchController.isActive()) {
			searchController.resetSearch();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when the back press was handled here. With search closed, on the default tab a
	 * second press within 3000 ms finishes. E.g. a first press at 10000 stores that time, a press
	 * at 12500 then finishes, and one at 13500 only stores a new time and shows the toast again.
	 * On the other tab it switches to the default tab and returns false.
	 */
	private boolean handleBackPress() {
		
		if (!initFacebook()) {
			if (currentTarget == DEFAULT_TARGET) {
				if ((lastBackPressTime + 3000) > System.currentTimeMillis()) {
					finish();
				} else {
					lastBackPressTime = System.currentTimeMillis();
					Toast.makeText(this, ProgramHelper.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
				}
			} else {
				showTab(DEFAULT_TARGET);
				return false;
			}
		}
		return true;
	}
	
	
	

	@Override
	public void onClick(View v) {
		// Tabs are matched by view id; clicking the tab already shown shows it again.
		if (v.getId() == backButton.getId()) {
			finish();
		} else if(v.getId() == chatsTab.getId()) {			
			showTab(ForwardTarget.FORWARD_FREE_CHATS);
		} else if(v.getId() == favoritesTab.getId()) {			
			showTab(ForwardTarget.FORWARD_FAVORITES);
		}	
	}

	/**
	 * Looks up the fragment by the tab's enum name, creating it if absent, and replaces the
	 * content frame with it under that same tag so getCurrentFragment can find it. The event
	 * listener moves from the old fragment to the new one, so only the shown tab reaches
	 * forwardSelected. currentTarget changes last, after the old fragment was looked up by its
	 * previous value.
	 */
	private void showTab(ForwardTarget tab) {
		FragmentManager fm = getSupportFragmentManager();
		
		Fragment fragNew = fm.findFragmentByTag(tab.toString());
		Fragment fragCurrent = currentTarget == null ? null : fm.findFragmentByTag(currentTarget.toString());
		if (fragNew == null)
			fragNew = createFragment(tab);

		if (fragNew instanceof HPFragment) {
			HPFragment frg = (HPFragment) fragNew;
			// Fragments of the base fragment type get the current account before being shown.
			frg.setSession(getAccount());
		}
		
		if (fragCurrent != null && fragCurrent instanceof IFragmentBaseExtended)
			((IFragmentBaseExtended)fragCurrent).setEventListener(null);
		if (fragNew instanceof IFragmentBaseExtended)
			((IFragmentBaseExtended)fragNew).setEventListener(this);
		
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.content_frame, fragNew, tab.toString());
        transaction.show(fragNew);
        transaction.commit();
        
		currentTarget = tab;
		updateTabStyles();
	}
	
	/**
	 * The selected tab gets the filled background with white text, the other the thin background
	 * with the primary colour.
	 */
	private void updateTabStyles() {
    	switch(currentTarget) {
	    	case FORWARD_FREE_CHATS:
	    		chatsTab.setBackgroundResource(R.drawable.btn_tab_orange_right_normal);
	    		chatsTab.setTextColor(ProgramHelper.getColor(R.color.lrp_white));
	    		favoritesTab.setBackgroundResource(R.drawable.btn_tab_orange_thin_left_normal);
	    		favoritesTab.setTextColor(ProgramHelper.getColor(R.color.sp_primary));
	    		break;
	    	case FORWARD_FAVORITES:
	    		chatsTab.setBackgroundResource(R.drawable.btn_tab_orange_thin_right_normal);
	    		chatsTab.setTextColor(ProgramHelper.getColor(R.color.sp_primary));
	    		favoritesTab.setBackgroundResource(R.drawable.btn_tab_orange_left_normal);
	    		favoritesTab.setTextColor(ProgramHelper.getColor(R.color.lrp_white));
	    		break;
    	}
    }
	

	private Fragment createFragment(ForwardTarget enumTab) {
		Fragment fragment = null;
		switch (enumTab) {
			case FORWARD_FREE_CHATS:
				fragment = new FragmentForwardMessageChat();
				break;
			case FORWARD_FAVORITES:
				fragment = new FragmentForwardMessageFavorites();
				break;
		}
		return fragment;
	}
	

	@Override
	public void onEvent(Object sender, int nEventType, Object data) {
		if(sender instanceof FragmentForwardMessageChat) {
			if(nEventType == FragmentForwardMessageChat.requestCode) 
				forwardSelected(data);
		} else if(sender instanceof FragmentForwardMessageFavorites) {
			if(nEventType == FragmentForwardMessageFavorites.requestCode) 
				forwardSelected(data);
		} 
	}
	
	private Fragment getCurrentFragment() {
		return currentTarget == null ? null : getSupportFragmentManager().findFragmentByTag(currentTarget.toString());
	}
	
	/**
	 * Accepts a chat item, which targets its existing chat room, or a profile source, which
	 * targets that user; any other item leaves user null and nothing happens.
	 */
	private void forwardSelected(Object item) {
		final ChatRoomIntent chatIntent = new ChatRoomIntent(this);
		String userName = "";
		ProfileView user = null;
		if(item instanceof IChatItem) {
			IChatItem chatItem = (IChatItem)item;
			chatIntent.setChatId(chatItem.getChatRoom().getName());
			user = chatItem.getView();
			userName = AliasEntry.resolveAlias(user, getProfile());
		} else if (item instanceof ProfileSource) {
			ProfileSource ps = (ProfileSource)item;
			chatIntent.setUser(ps.getProfileInfo());
			user = ps.getProfileInfo();
			userName = AliasEntry.resolveAlias(user, getProfile());
		} 
		
		if (user == null)
			return;
		
		// Stops here when the profile-completion prompt is shown instead.
		if (ProfileCompletionDialogs.promptCompleteProfile(ProgramHelper.getProgramController().getActivity(), getProfile(), 1))
			return;
		
		ProfileDetails pdCurrent = getProfile().getDetails();
		// In mask mode 1, once no restriction dialog blocks the user, a confirmation dialog must
		// be accepted before forwarding; the pendingDialog check keeps a second pick from opening
		// another one.
		if (pdCurrent != null && pdCurrent.getMaskMode() == 1 && showMaskDialog(user, 0) && pendingDialog == null) {
            pendingDialog = Dialogs.showDialog(this,
            		ProgramHelper.getString(R.string.forward_message),
            		String.format(ProgramHelper.getString(R.string.share_with_mask), userName),
            		ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The message is read from the intent only when the user confirms.
                            chatIntent.setMessage(getIntent().getStringExtra("Message"));
                            startActivity(chatIntent.getIntent());
                            finish();
                        }
                    }, null, null, ProgramHelper.getString(R.string.no), null);
            // Not cancelable, so it closes only through Yes or No, and its dismiss listener then
            // allows a new dialog.
            pendingDialog.setCancelable(false);
            pendingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    pendingDialog = null;
                }
            });
		} else if ((pdCurrent == null || pdCurrent.getMaskMode() != 1) && showMaskDialog(user, 0)) {
			// Without mask mode 1 no confirmation is needed, so forward at once unless restricted.
			chatIntent.setMessage(getIntent().getStringExtra("Message"));
			startActivity(chatIntent.getIntent());
			finish();
		}
		
	}
	
	/**
	 * Returns true only when no restriction dialog is showing and createRestrictionDialog returns
	 * null for this user. If it returns a dialog, that dialog is kept in maskDialog and false is
	 * returned, as it also is while that dialog stays open.
	 */
	private boolean showMaskDialog(ProfileView user, int nRestrictionLevel) {
        boolean unmasked = false;

        if (maskDialog == null) {
        	maskDialog = ActivityNavigationChat.createRestrictionDialog(this, getProfile(), user, nRestrictionLevel);
            if (maskDialog != null) {
            	maskDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    	maskDialog = null;
                    }
                });
            } else {
                unmasked = true;
            }
        }
        return unmasked;
    }

	/**
	 * Hands the base class the progress view built in getServerClient.
	 */
	@Override
	protected IFullScreenProgress createFullScreenProgress() {
		return fullScreenProgress;
	}
}
