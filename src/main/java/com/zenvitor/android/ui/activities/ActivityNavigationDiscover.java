/*
 * Hosts the discover area of the main screen by putting one fragment at a time into the content
 * frame and routing each fragment's events back through onEvent. The visible section and its
 * arguments live in static fields, so they outlive the activity instance, and onResume shows them
 * again on every return. onResume registers listeners with the moments store, the chat server API
 * and the central server, and also registers a local profile broadcast receiver when profiles are
 * incomplete. onPause removes these, with each listener removed for the same types it was added
 * under. The tab badges are recounted by those listeners and once on each resume.
 */
package com.zenvitor.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.tutorials.Tutorial;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.android.messages.ProductItem;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.NewsMessage;
import com.zenvitor.android.help_classes.ProfileFlags;
import com.zenvitor.android.help_classes.TabViewBinder;
import com.zenvitor.android.help_classes.UserSettings;
import com.zenvitor.android.module.moments.counters.MomentChangeNotifier;
import com.zenvitor.android.module.moments.counters.MomentListener;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.central.ProductListListener;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.servers.receivers.ReceiverProfile;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.fragments.FragmentDiscoverFacade;
import com.zenvitor.android.ui.fragments.FragmentFeatures;
import com.zenvitor.android.ui.fragments.FragmentNews;
import com.zenvitor.android.ui.fragments.FragmentPhrasebooksAudio;
import com.zenvitor.android.ui.fragments.FragmentTutorials;
import com.zenvitor.android.ui.fragments.FragmentTutorialsLanguage;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.chat.state.IntArrays;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityNavigationDiscover extends ActivityNavigationMenu implements View.OnClickListener,
        IEventListener, ControlConnectionState.ConnectionListener {
    /**
     * Section shown at first launch, after resetToFacade and when the news fragment sends event 3.
     */
    private final static EntityTypes.NavigationTab DEFAULT_SECTION = EntityTypes.NavigationTab.FACADE;
    /**
     * Static, so every instance of this class shares it and it survives recreation. showSection
     * writes it and onResume reads it back. Its toString is also the fragment tag that
     * getCurrentFragment looks up.
     */
    public static EntityTypes.NavigationTab currentSection = DEFAULT_SECTION;
    /**
     * Arguments last passed to showSection. onResume hands them to setData again when it restores
     * currentSection. They are null for most transitions.
     */
    public static Object sectionArgs;
    private FullScreenProgress progressView;
    private ControlConnectionState connectionStateView;

    /**
     * Changes only the section that the next onResume shows. sectionArgs keeps its last value and
     * is passed along with the facade.
     */
    public static void resetToFacade() {
        currentSection = DEFAULT_SECTION;

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class has already chosen to finish the activity, the layout and tabs are
		// never built.
		if (isFinishing())
			return;

        setContentView(R.layout.activity_navigation_discover);

        // Must run before setupTabs, because the override below finds connectionStateView and
        // setupTabs calls setListener on it. In the reverse order that call would hit a null
        // field.
        redirectToSplashIfNeeded();
        setupTabs();
	}

    @Override
    protected void redirectToSplashIfNeeded() {
        super.redirectToSplashIfNeeded();
        // Looked up after the base method, from the layout set in onCreate.
        connectionStateView = (ControlConnectionState)findViewById(R.id.pnlStates);
    }

    /**
     * Registered for MomentChangeNotifier.TRACKED_TYPES while the activity is resumed. Any change
     * to those moments recounts the moments badge.
     */
    private final MomentListener momentsListener = new MomentListener() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateMomentsBadge();
        }
    };

    private void updateMomentsBadge(){
        // The badge is the moment count across the same tracked types the listener watches.
        // momentsTab comes from the base class.
        TabViewBinder.instance.setBadgeCount(momentsTab, getMoments().getCount(MomentChangeNotifier.TRACKED_TYPES));
    }

    /**
     * Registered with the server API for types 0 and 4 while resumed. onRefresh recounts the chat
     * badge. onCountChanged forwards the count to the connection panel, guarded because the panel
     * is found at runtime.
     */
    private final ConnectStateListener serverListener = new ChatSessionRefresher() {
        @Override
        public void onRefresh() {
            updateChatBadge();
        }

        @Override
        public void onCountChanged(int count) {
            if (connectionStateView != null)
                connectionStateView.setConnectState(count);
        }
    };

    private void updateChatBadge(){
        // The chat badge is the sum of two counts: items of the IntArrays.VALUES types plus items
        // of type 4. For example, counts of 3 and 2 show a badge of 5.
        TabViewBinder.instance.setBadgeCount(chatTab, getServerApi().countItems(IntArrays.VALUES)
                + getServerApi().countItems(new int[]{4}));
    }

    protected void setupTabs() {
        // Lets the base class build its tabs with PALS as the main tab, then makes this activity
        // the panel's listener. connectionStateView must already be found at this point.
        super.updateTabs(this, EntityTypes.MainTab.PALS);
        connectionStateView.setListener(this);
    }

    private final ProductListListener centralListener = new ProductListListener() {
        @Override
        public void onProductsLoaded(List<ProductItem> products) {
        }
    };

    /**
     * Shows on the settings tab the number returned by ProfileFlags.countMissing.
     */
    private void setProfileCount(int profilesCount) {
        TabViewBinder.instance.setBadgeCount(settingsTab, profilesCount);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connects the panel to the current profile. disconnect in onPause undoes this.
        connectionStateView.connect(getProfile());
        getMoments().addListener(this.momentsListener, MomentChangeNotifier.TRACKED_TYPES);
        getServerApi().addListener(this.serverListener, new int[] { 0, 4 });
        getProfile().getCentralServer().addListener(centralListener);
        // Restores the section and args stored in the static fields, so returning to this screen
        // shows the last section. On first launch this is the facade with null args.
        showSection(currentSection, sectionArgs);
        // Badges are counted here because the listeners only report later changes.
        updateChatBadge();
        updateMomentsBadge();

        int incomplete_profiles = ProfileFlags.countMissing(getProfile());
        setProfileCount(incomplete_profiles);
        // The profile receiver is registered only when at least one profile is incomplete. With a
        // count of zero, profile broadcasts do not reach this activity until the next resume.
        if (incomplete_profiles > 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());
        }
    }

	@Override
	protected void onPause() {
        super.onPause();

        connectionStateView.disconnect();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
        getMoments().removeListener(momentsListener, MomentChangeNotifier.TRACKED_TYPES);
        // Removed with the same type array, {0, 4}, that onResume used.
        getServerApi().removeListener(this.serverListener, new int[] { 0, 4 });
        getProfile().getCentralServer().removeListener(centralListener);
	}

    /**
     * The visible fragment sees every key first if it implements IFragmentBase, and Back is
     * handled here only when the fragment returns false. Back on the facade clicks the moments
     * tab, so the base class's click handling takes over. Back on any other section returns to the
     * facade. Any other key the fragment ignores returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        Fragment f = getCurrentFragment();
        if (f instanceof IFragmentBase && ((IFragmentBase) f).onKeyEvent(keyCode, event)) {
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentSection == EntityTypes.NavigationTab.FACADE) {
                momentsTab.performClick();
                result = true;
            } else {
                showSection(EntityTypes.NavigationTab.FACADE, null);
                result = true;
            }
        }

        return result;
    }

    @Override
	public void onClick(View v) {

	}

    /**
     * Recounts incomplete profiles from the profile on each broadcast, not from the list it
     * receives, and updates the settings badge.
     */
    private ReceiverProfile profileReceiver = new ReceiverProfile(){

        @Override
        public void onProfilesChanged(List<ProfileView> profiles) {
            int count = ProfileFlags.countMissing(getProfile());
            setProfileCount(count);
        }

    };

    /**
     * Returns null when no fragment carries the current tag yet. showSection commits
     * asynchronously, so right after a call the new fragment may not be found.
     */
    private Fragment getCurrentFragment() {
        return currentSection == null ? null : getSupportFragmentManager().findFragmentByTag(currentSection.toString());
    }

    /**
     * Reuses the fragment already tagged with the tab name or creates one, then moves the event
     * listener from the outgoing fragment to the new one. When tab equals currentSection, both
     * lookups return the same fragment: its listener is first cleared and then set back to this
     * activity. That is why the clear must come before the set.
     */
    private void showSection(EntityTypes.NavigationTab tab, Object args) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragmentNew = fm.findFragmentByTag(tab.toString());
        Fragment fragmentCurrent = (currentSection == null) ? null : fm.findFragmentByTag(currentSection.toString());
        if (fragmentNew == null)
            fragmentNew = createFragment(tab);

        //Set session, event listener and args to newFragment
        if (fragmentNew instanceof HPFragment)
            ((HPFragment)fragmentNew).setSession(getAccount());
        if (fragmentCurrent != null && fragmentCurrent instanceof IFragmentBaseExtended)
            ((IFragmentBaseExtended) fragmentCurrent).setEventListener(null);
        if (fragmentNew instanceof IFragmentBaseExtended) {
            ((IFragmentBaseExtended) fragmentNew).setEventListener(this);
            ((IFragmentBaseExtended) fragmentNew).setData(args);
        }

        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever is in content_frame and adds fragmentNew under the tab name,
        // which is the tag later lookups use.
        transaction.replace(R.id.content_frame, fragmentNew, tab.toString());
        transaction.show(fragmentNew);
        // commit only schedules the transaction. currentSection and sectionArgs are updated right
        // away, before the fragment is attached.
        transaction.commit();
        currentSection = tab;
        sectionArgs = args;
    }

    /**
     * Maps each tab to a new fragment instance. A tab without a case leaves the result null.
     */
    private Fragment createFragment(EntityTypes.NavigationTab tab) {
        Fragment fragment = null;
        switch (tab) {
            case FACADE:
                fragment = new FragmentDiscoverFacade();
                break;
            case NEWS:
                fragment = new FragmentNews();
                break;
            case PHRASE_BOOK_AUDIO:
                fragment = new FragmentPhrasebooksAudio();
                break;
            case TUTORIALS:
                fragment = new FragmentTutorials();
                break;
            case LANGUAGE_LEARNING:
                fragment = new FragmentTutorialsLanguage();
                break;
            case FEATURES:
                fragment = new FragmentFeatures();
                break;
        }
        return fragment;
    }

    //region IEventListener
    @Override
    public void onEvent(Object s, int eventId, Object args) {
        // Dispatches first on the sender's type and then on eventId. The same id means different
        // things for different fragments, and ids not listed are ignored.
        if (s instanceof FragmentNews) {
            // News event 1 carries a NewsMessage. It is logged and then opened in the in-app browser
            // (openExternal false). Event 3 returns to the default section with its args.
            if (eventId == 1) {
                NewsMessage newsMessage = (NewsMessage)args;
                UserSettings uSettings = getAppDataProvider().getUserSettings();
                // The once flag is set, and its event logged, only the first time any news item is
                // opened. "Show News" is logged on every open.
                if (!uSettings.isShowNewsOnce()) {
                    uSettings.setShowNewsOnce(true);

                    Map<String, String> distribution = new HashMap<>();
                    distribution.put("RefName", newsMessage.getReferenceName());
                    AnalyticsTracker.logEventWithParams("Show News Once", distribution);
                }

                Map<String, String> distribution = new HashMap<>();
                distribution.put("RefName", newsMessage.getReferenceName());
                AnalyticsTracker.logEventWithParams("Show News", distribution);

                BrowserIntent intent = new BrowserIntent(this);
                intent.setUrl(newsMessage.getUrl());
                intent.setOpenExternal(false);
                intent.setHeaderText(ProgramHelper.getString(R.string.news));
                intent.setShowBackButton(true);

                startActivity(intent.getIntent());
            }
            else if (eventId == 3)
                showSection(DEFAULT_SECTION, args);
        }
        else if (s instanceof FragmentFeatures) {
            if (eventId == 1)
                showSection(EntityTypes.NavigationTab.FACADE, null);
        }
        else if (s instanceof FragmentDiscoverFacade) {
            // Events 0, 3, 4 and 5 open their section only when checkRestricted(true) returns
            // false. Event 6 opens FEATURES without that check.
            if (eventId == 0) {
                if (!ProgramHelper.getProgramController().checkRestricted(true))
                    showSection(EntityTypes.NavigationTab.NEWS, null);
            }
            else if (eventId == 3) {
                if (!ProgramHelper.getProgramController().checkRestricted(true))
                    showSection(EntityTypes.NavigationTab.PHRASE_BOOK_AUDIO, null);
            }
            else if (eventId == 4) {
                if (!ProgramHelper.getProgramController().checkRestricted(true))
                    showSection(EntityTypes.NavigationTab.TUTORIALS, null);
            }
            else if  (eventId == 5) {
                if (!ProgramHelper.getProgramController().checkRestricted(true))
                    showSection(EntityTypes.NavigationTab.LANGUAGE_LEARNING, null);
            }
            else if (eventId == 6) {
                showSection(EntityTypes.NavigationTab.FEATURES, null);
            }
        }
        else if (s instanceof FragmentPhrasebooksAudio) {
            if (eventId == 0)
                showSection(EntityTypes.NavigationTab.FACADE, null);

        }
        else if (s instanceof FragmentTutorials) {
            if (eventId == 1)
                showSection(EntityTypes.NavigationTab.FACADE, null);
            else if (eventId == 2) {
                Tutorial tutorial = (Tutorial)args;
                UserSettings uSettings = getAppDataProvider().getUserSettings();
                // Same pattern as news. The first tutorial ever opened sets the flag and logs the
                // once event, and every open logs "Show Tutorial" before the in-app browser
                // starts.
                if (!uSettings.isShowTutorialOnce()) {
                    uSettings.setShowTutorialOnce(true);

                    Map<String, String> distribution = new HashMap<>();
                    distribution.put("RefName", tutorial.getReferenceName());
                    AnalyticsTracker.logEventWithParams("Show Tutorial Once", distribution);
                }

                Map<String, String> distribution = new HashMap<>();
                distribution.put("RefName", tutorial.getReferenceName());
                AnalyticsTracker.logEventWithParams("Show Tutorial", distribution);

                BrowserIntent intent = new BrowserIntent(this);
                intent.setUrl(tutorial.getUrl());
                intent.setOpenExternal(false);
                intent.setHeaderText(ProgramHelper.getString(R.string.tutorials));
                intent.setShowBackButton(true);

                startActivity(intent.getIntent());
            }
        }
        else if (s instanceof FragmentTutorialsLanguage) {
            if (eventId == 1)
                showSection(EntityTypes.NavigationTab.FACADE, null);
            else if (eventId == 2) {
                Tutorial tutorial = (Tutorial)args;
                UserSettings uSettings = getAppDataProvider().getUserSettings();
                // Follows the tutorial flow, with its own once flag, event names and header text.
                if (!uSettings.isShowLearningLanguageOnce()) {
                    uSettings.setShowLearningLanguageOnce(true);

                    Map<String, String> distribution = new HashMap<>();
                    distribution.put("RefName", tutorial.getReferenceName());
                    AnalyticsTracker.logEventWithParams("Show Learning Language Once", distribution);
                }

                Map<String, String> distribution = new HashMap<>();
                distribution.put("RefName", tutorial.getReferenceName());
                AnalyticsTracker.logEventWithParams("Show Learning Language", distribution);

                BrowserIntent intent = new BrowserIntent(this);
                intent.setUrl(tutorial.getUrl());
                intent.setOpenExternal(false);
                intent.setHeaderText(ProgramHelper.getString(R.string.learning_language));
                intent.setShowBackButton(true);

                startActivity(intent.getIntent());
            }
        }
    }
    //endregion

    @Override
    protected IFullScreenProgress createFullScreenProgress() {
        // Created lazily and cached, so repeated calls return the same progress view.
        if (progressView == null)
            progressView = new FullScreenProgress(this);

        return progressView;
    }

    @Override
    protected TimedAction createServerClient() {
        // The server client is one TimedAction that groups a session timer and a profile timer for
        // the current profile.
        return new TimedGroup(
                getProfile(),
                new SessionTimer(getProfile()),
                new ProfileTimer(getProfile())
        );
    }

    @Override
    public void initFacebook(){
        // This callback and getServerClient both just start the server client.
        this.startServerClient();
    }

    @Override
    public void getServerClient() {
        this.startServerClient();
    }

    @Override
    public void onLoading(boolean isLoading) {
        // When loading finishes, the current fragment's onResume is called directly so it can
        // refresh with the loaded data. Any exception is logged and kept inside this callback.
        if (!isLoading) {
            try {
                Fragment f = getCurrentFragment();
                if (f != null)
                    f.onResume();
            }
            catch (Exception ex2) {
                AppLogger.logUntaggedError(ex2);
            }
        }
    }
}
