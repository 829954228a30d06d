/*
 * Main chat-area screen that hosts five fragment sections in one content frame and switches among
 * them. showSection swaps in the fragment for a section, reusing one found by its tag, and moves
 * the event listener from the old fragment to the new one. onEvent then reacts to fragment events
 * by changing section or opening another screen. The selected section is kept in a static field,
 * so it outlives this activity until resetCurrentSection puts it back to FREE_CHATS. onResume
 * registers the badge listeners and onPause removes them, and every tab click except chat replaces
 * this activity with another screen.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.interfaces.IFragmentSearch;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProfileFlags;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TabViewBinder;
import com.zenvitor.android.messages.ProductItem;
import com.zenvitor.android.module.moments.counters.MomentChangeNotifier;
import com.zenvitor.android.module.moments.counters.MomentListener;
import com.zenvitor.android.servers.central.ProductListListener;
import com.zenvitor.android.servers.central.UserStatus;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.servers.receivers.ReceiverProfile;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.fragments.FragmentChatV2;
import com.zenvitor.android.ui.fragments.FragmentFavorites;
import com.zenvitor.android.ui.fragments.FragmentFindPalsV2;
import com.zenvitor.android.ui.fragments.FragmentNewPals;
import com.zenvitor.android.ui.fragments.FragmentTrash;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.chat.state.IntArrays;
import com.zenvitor.travel.android.R;

import java.util.List;

public class ActivityNavigationPlay extends ActivityNavigationMenu implements View.OnClickListener, IEventListener {

    private final static Section defaultSection = Section.FREE_CHATS;
    /**
     * Static, so each new instance reopens the section last shown; onResume passes it to
     * showSection.
     */
    public static Section currentSection = defaultSection;
    /**
     * Built in redirectToSplashIfNeeded and handed out by createFullScreenProgress, so it is null
     * until that call has run.
     */
    private IFullScreenProgress progressView;

    public static void resetCurrentSection(){
        currentSection = defaultSection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity; in that case no layout or tabs
        // are set up.
        if (!isFinishing()) {
            setContentView(R.layout.activity_navigation_play);

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // An activity opened with launchFromNotify set first resets all connection-state
                // controls.
                if (bundle.getBoolean("launchFromNotify", false)) {
                    ControlConnectionState.resetAll();
                }
            }
            // The tab views must be found before updateTabs binds them; CHAT is passed as the
            // selected tab.
            redirectToSplashIfNeeded();
            updateTabs(this, EntityTypes.MainTab.CHAT);
        }
    }

    @Override
    protected void redirectToSplashIfNeeded() {
        super.redirectToSplashIfNeeded();

        progressView = new FullScreenProgress(this);
    }

    private void updateChatBadge() {
        // The badge is the sum of two server counts, one over the codes in IntArrays.VALUES and
        // one over code 4.
        int chatCount = getServerApi().countItems(IntArrays.VALUES) + getServerApi().countItems(new int[]{4});
        TabViewBinder.instance.setBadgeCount(chatTab, chatCount);
    }

    private void updateSettingsBadge(int count) {
        TabViewBinder.instance.setBadgeCount(settingsTab, count);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These listeners are removed in onPause with matching arguments, so the badges only
        // follow changes while the screen is in the foreground.
        getMoments().addListener(momentsListener, MomentChangeNotifier.TRACKED_TYPES);
        getServerApi().addListener(connectionListener, new int[]{0, 4});
        getProfile().getCentralServer().addListener(chatListListener);

        // Rebuilds the saved section and recomputes every badge once, because changes made while
        // paused were not heard by the listeners.
        showSection(currentSection);
        updateChatBadge();
        refreshChatList();
        updateMomentsBadge();

        int count = ProfileFlags.countMissing(getProfile());
        updateSettingsBadge(count);
        if (count > 0){
            // keep the badge in sync while the profile is still incomplete
            LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());
        }

		ProfileCompletionDialogs.promptCompleteProfileFully(this, getProfile());
    }

    private void refreshChatList() {
    }


    private void updateMomentsBadge() {
        TabViewBinder.instance.setBadgeCount(momentsTab, getMoments().getCount(MomentChangeNotifier.TRACKED_TYPES));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs even when onResume skipped registering because no profile field was missing;
        // LocalBroadcastManager ignores a receiver it does not hold.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
        getMoments().removeListener(momentsListener, MomentChangeNotifier.TRACKED_TYPES);
        // Codes 0 and 4 match the array given to addListener in onResume.
        getServerApi().removeListener(connectionListener, 0, 4);
        getProfile().getCentralServer().removeListener(chatListListener);
    }

    @Override
    public void startServerClient() {
        super.startServerClient();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back leaves for moments from the chat list, otherwise returns to the chat list
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentSection == Section.FREE_CHATS){
                // performClick goes through onClick, which opens the moments screen and finishes
                // this one.
                momentsTab.performClick();
            }else{
                showSection(Section.FREE_CHATS);
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Tabs are matched by view id. Every tab except chat starts its own screen and finishes
        // this activity, so these navigation screens replace one another instead of stacking up.
        if (view.getId() == momentsTab.getId()) {
            Intent intent = new Intent(this, ActivityNavigationMoments.class);
            startActivity(intent);
            finish();
        } else if (view.getId() == manageTab.getId()) {
            Intent intent = new Intent(ActivityNavigationPlay.this, ActivityManage.class);
            startActivity(intent);
            finish();
        } else if (view.getId() == settingsTab.getId()) {
            Intent intent = new Intent(this, ActivityNavigationSettings.class);
            startActivity(intent);
            finish();
        } else if (view.getId() == chatTab.getId()) {
            onChatTabClicked();
        }
    }

    private Fragment currentFragment(){
        // showSection tags each fragment with its section name, so this finds the fragment now
        // shown. It is null when no section is set or no fragment has that tag.
        return currentSection != null ? getSupportFragmentManager().findFragmentByTag(currentSection.toString()) : null;
    }

    private void onChatTabClicked() {
        Fragment fragment = currentFragment();
        // A fragment that reports itself searchable swallows the chat tab tap. A fragment that is
        // not an IFragmentSearch counts as not searchable.
        boolean searchable = fragment instanceof IFragmentSearch ? ((IFragmentSearch)fragment).isSearchable() : false;
        if (searchable) return;
        // Tapping the chat tab while the chat section is already shown scrolls its list instead of
        // rebuilding it.
        if (currentSection == Section.FREE_CHATS) {
            Fragment chatFragment = getSupportFragmentManager().findFragmentByTag(Section.FREE_CHATS.toString());
            if (chatFragment != null)
                ((FragmentChatV2)chatFragment).scrollToSelection();
        } else {
            showSection(Section.FREE_CHATS);
        }
    }

    private void showSection(Section section) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment sectionFragment = manager.findFragmentByTag(section.toString());
        Fragment selectedFragment = currentSection == null ? null : manager.findFragmentByTag(currentSection.toString());
        // A fragment already holding this section's tag is reused; otherwise a new one is built
        // for the section.
        if (sectionFragment == null){
            sectionFragment = createFragment(section);
        }
        if (sectionFragment instanceof HPFragment) {
            HPFragment hpFragment = (HPFragment)sectionFragment;
            hpFragment.setSession(getAccount());
        }

        // The old fragment's listener is cleared before the new one's is set. When the section is
        // already shown, both are the same fragment, and this order leaves it attached to this
        // activity.
        if (selectedFragment != null && selectedFragment instanceof IFragmentBaseExtended) {
            IFragmentBaseExtended selectedFragmentBaseEx = (IFragmentBaseExtended)selectedFragment;
            selectedFragmentBaseEx.setEventListener(null);
        }
        if (sectionFragment instanceof IFragmentBaseExtended) {
            IFragmentBaseExtended sectionFragmentBaseEx = (IFragmentBaseExtended)sectionFragment;
            sectionFragmentBaseEx.setEventListener(this);
        }

        // put the section fragment into the content frame under its tag, show it and apply the transaction
        FragmentTransaction tr = manager.beginTransaction();
        tr.replace(R.id.content_frame, sectionFragment, section.toString());
        tr.show(sectionFragment);
        tr.commit();
        // Set after the commit is requested, so currentFragment, onKeyDown and onChatTabClicked
        // see the new section from here on.
        currentSection = section;
    }

    private Fragment createFragment(Section section) {
        HPFragment fragment = null;
        // Each of the five Section values has a case, and each builds its fragment with
        // setMode(1).
        switch (section) {
            case FREE_CHATS:
                fragment = new FragmentChatV2().setMode(1);
                break;

            case FIND_PALS:
                fragment = new FragmentFindPalsV2().setMode(1);
                break;

            case GROUP_PALS:
                fragment = new FragmentNewPals().setMode(1);
                break;

            case FAVORITES:
                fragment = new FragmentFavorites().setMode(1);
                break;

            case TRASH:
                fragment = new FragmentTrash().setMode(1);
                break;
        }

        return fragment;
    }

    @Override
    public void onEvent(Object source, int eventCode, Object data) {
        if (source instanceof FragmentChatV2) {
            switch (eventCode) {
                case 0:
                case 2:
                    // The action goes ahead only when checkAccess(true) returns false; when it
                    // returns true, nothing happens here.
                    if (!ProgramHelper.getProgramController().checkAccess(true)) {
                        // The find-pals fragment reads these static fields, so they are set before
                        // showSection creates or reuses it. data must be a String, or the cast
                        // throws.
                        FragmentFindPalsV2.entrySource = eventCode;
                        FragmentFindPalsV2.autoOpenFilter = true;
                        FragmentFindPalsV2.pendingSearchText = (String)data;
                        showSection(Section.FIND_PALS);
                    }
                    break;

                case 1:
                    if (!ProgramHelper.getProgramController().checkAccess(true)) {
                        Intent intent = new Intent(this, ActivityPreviewProfile.class);
                        intent.putExtra("Tag",ActivityNavigationChat.class.getSimpleName());
                        // data must not be null, since toString is called on it.
                        intent.putExtra("User", data.toString());
                        startActivity(intent);
                    }
                    break;

                case 3:
                    showSection(Section.GROUP_PALS);
                    break;

                case 4:
                    showSection(Section.FREE_CHATS);
                    break;

                case 6:
                    showSection(Section.FAVORITES);
                    break;

                case 5:
                    showSection(Section.TRASH);
                    break;

                case 7:
                    startActivity(new Intent(this, ActivityNavigationChat.class));
                    overridePendingTransition(-1, -1);
                    finish();
                    break;

                case 8:
                    break;
            }

        } else if (source instanceof FragmentFindPalsV2) {
            switch (eventCode) {
                case 0:
                    showSection(Section.FREE_CHATS);
                    break;

                case 1:
                    if (!ProgramHelper.getProgramController().checkAccess(true)) {
                        // Unchecked cast: data must be a Pair of ProfileView and UserStatus. The
                        // DynamicData extra is added only when the second element is present.
                        Pair<ProfileView, UserStatus> pp = (Pair<ProfileView, UserStatus>)data;
                        Intent intent = new Intent(this, ActivityPreviewProfile.class);
                        intent.putExtra("Tag",ActivityNavigationChat.class.getSimpleName());
                        intent.putExtra("User", pp.first.toString());
                        if (pp.second != null) {
                            intent.putExtra("DynamicData", pp.second.toString());
                        }
                        startActivity(intent);
                    }
                    break;
            }

        } else if (source instanceof FragmentFavorites) {
            switch (eventCode) {
                case 0:
                    showSection(Section.FREE_CHATS);
                    break;

                case 1:
                    if (!ProgramHelper.getProgramController().checkAccess(true)) {
                        Intent intent = new Intent(this, ActivityPreviewProfile.class);
                        intent.putExtra("Tag",ActivityNavigationChat.class.getSimpleName());
                        intent.putExtra("User", data.toString());
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Each constant's toString is used as its fragment's tag, so renaming a value stops
     * showSection and currentFragment from finding a fragment stored under the old name.
     */
    public enum Section {
        FREE_CHATS,
        FIND_PALS,
        GROUP_PALS,
        FAVORITES,
        TRASH;
    }

    /// Listeners

    private final MomentListener momentsListener = new MomentListener() {
        @Override
        public void onChanged() {
            // Runs the base handling first, then recounts the tracked moment types for the moments
            // badge.
            super.onChanged();
            updateMomentsBadge();
        }
    };

    /**
     * Registered for codes 0 and 4 in onResume; each refresh recomputes the chat badge from the
     * server counts.
     */
    private final ConnectStateListener connectionListener = new ChatSessionRefresher() {
        @Override
        public void onRefresh() {
            updateChatBadge();
        }
    };

    private final ProductListListener chatListListener = new ProductListListener() {
        @Override
        public void onProductsLoaded(List<ProductItem> products) {
            refreshChatList();
        }
    };

    @Override
    protected TimedAction createServerClient() {
        // Groups a SessionTimer and a ProfileTimer for the same profile into one TimedGroup,
        // returned as this screen's server client.
        return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
    }

    @Override
    protected IFullScreenProgress createFullScreenProgress() {
        return progressView;
    }

    /**
     * Registered only while some profile field is missing; each profile change recounts the
     * missing fields for the settings badge.
     */
    private ReceiverProfile profileReceiver = new ReceiverProfile() {
        @Override
        public void onProfilesChanged(List<ProfileView> profiles) {
            updateSettingsBadge(ProfileFlags.countMissing(getProfile()));
        }
    };
}
