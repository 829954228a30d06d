/*
 * Shows a discover screen variant that builds its own four bottom tabs; its chat and settings tabs
 * open other activities and finish this one. onCreate picks the section once, from the "TOPIC"
 * intent extra, and fragment events are then routed through onEvent, where some events close the
 * activity instead of returning to the facade. While resumed, it listens to the chat server for
 * types 0 and 4, to the central server for product loads and, when profiles are incomplete, to
 * profile broadcasts, and each of these feeds one tab badge. Stories and tutorials are opened
 * through BrowserIntent with openExternal set to true.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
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
import com.zenvitor.android.ui.fragments.FragmentPhrasebooksAudio;
import com.zenvitor.android.ui.fragments.FragmentStories;
import com.zenvitor.android.ui.fragments.FragmentTutorials;
import com.zenvitor.android.ui.fragments.FragmentTutorialsLanguage;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.chat.state.IntArrays;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityNavigationDiscoverTravel extends HPActivityBase implements View.OnClickListener,
        IEventListener, ControlConnectionState.ConnectionListener {
    private final static EntityTypes.NavigationTab DEFAULT_SECTION = EntityTypes.NavigationTab.FACADE;
    /**
     * Static and separate from the field of the same name in ActivityNavigationDiscover. It starts
     * at PHRASE_BOOK_AUDIO rather than DEFAULT_SECTION, and its value is the fallback when the
     * intent has no "TOPIC" extra.
     */
    public static EntityTypes.NavigationTab currentSection = EntityTypes.NavigationTab.PHRASE_BOOK_AUDIO;
    /**
     * Arguments last passed to showSection. Being static, they are shared by all instances of this
     * class.
     */
    public static Object sectionArgs;
    private View chatTab;
    private View momentsTab;
    private View manageTab;
    private View settingsTab;
    private FullScreenProgress progressView;
    private ControlConnectionState connectionStateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing())
			return;

        setContentView(R.layout.activity_navigation_discover);

        redirectToSplashIfNeeded();
        setupTabs();
        // The "TOPIC" extra is an int converted by NavigationTab.fromInt. Without the extra,
        // currentSection's value is used, so a new instance reopens the last section shown. The
        // section is chosen only here, not in onResume, and the int 6 is boxed and passed as its
        // data.
        showSection(EntityTypes.NavigationTab.fromInt(getIntent().getIntExtra("TOPIC", currentSection.getValue())), 6);
	}

    /**
     * Only finds the four tab views and the connection panel. setupTabs uses every one of them, so
     * this must run first.
     */
    private void redirectToSplashIfNeeded() {
        chatTab = findViewById(R.id.btnTabChat);
        momentsTab = findViewById(R.id.btnTabMoments);
        manageTab = findViewById(R.id.btnTabManage);
        settingsTab = findViewById(R.id.btnTabSettings);
        connectionStateView = (ControlConnectionState)findViewById(R.id.pnlStates);
    }

    /**
     * Registered for type 0 only. It recounts the chat badge on refresh and forwards count changes
     * to the connection panel when the panel exists.
     */
    private final ConnectStateListener connectionListener = new ChatSessionRefresher() {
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

    /**
     * Registered for type 4 only, so each refresh recounts the moments badge, which counts type 4
     * items.
     */
    private final ConnectStateListener badgeListener = new ChatSessionRefresher() {
        @Override
        public void onRefresh() {
            updateMomentsBadge();
        }
    };

    private void updateMomentsBadge(){
        // Counts only type 4 items, which the chat badge below leaves out.
        TabViewBinder.instance.setBadgeCount(momentsTab, getServerApi().countItems(new int[]{4}));
    }

    private void updateChatBadge(){
        // Counts only the IntArrays.VALUES types, so type 4 items show on the moments badge
        // instead of the chat badge.
        TabViewBinder.instance.setBadgeCount(chatTab, getServerApi().countItems(IntArrays.VALUES));
    }

    private void setupTabs() {
        // Binds each tab view to its MainTab, and only the manage tab gets true as the last
        // argument. All four tabs send their clicks to onClick.
        TabViewBinder.instance.bindTabView(chatTab, EntityTypes.MainTab.CHAT, false);
        TabViewBinder.instance.bindTabView(momentsTab, EntityTypes.MainTab.MOMENTS, false);
        TabViewBinder.instance.bindTabView(manageTab, EntityTypes.MainTab.PALS, true);
        TabViewBinder.instance.bindTabView(settingsTab, EntityTypes.MainTab.ME, false);
        chatTab.setOnClickListener(this);
        momentsTab.setOnClickListener(this);
        manageTab.setOnClickListener(this);
        settingsTab.setOnClickListener(this);
        connectionStateView.setListener(this);
    }

    private final ProductListListener centralListener = new ProductListListener() {
        @Override
        public void onProductsLoaded(List<ProductItem> products) {
            // Each product load from the central server recounts the pals badge.
            updatePalsBadge();
        }
    };

    private void setProfileCount(int profilesCount) {
        TabViewBinder.instance.setBadgeCount(settingsTab, profilesCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectionStateView.connect(getProfile());
        // Two listeners with separate type sets: type 0 changes reach the chat badge and panel,
        // and type 4 changes reach the moments badge.
        getServerApi().addListener(this.connectionListener, new int[]{0});
        getServerApi().addListener(this.badgeListener, new int[]{4});
        getProfile().getCentralServer().addListener(centralListener);
        // Counted once here because the listeners only report later changes.
        updateMomentsBadge();
        updateChatBadge();
        updatePalsBadge();

        int incomplete_profiles = ProfileFlags.countMissing(getProfile());
        setProfileCount(incomplete_profiles);
        // Profile broadcasts are listened to only if some profile is incomplete at resume time.
        if (incomplete_profiles > 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());
        }
    }

	@Override
	protected void onPause() {
        super.onPause();
        connectionStateView.disconnect();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
        // Each listener is removed for the single type it was added under in onResume.
        getServerApi().removeListener(this.connectionListener, 0);
        getServerApi().removeListener(this.badgeListener, 4);
        getProfile().getCentralServer().removeListener(centralListener);
	}

	@Override
	public void onClick(View v) {
        // Tabs are matched by view id. Chat and settings start their own activity and finish this
        // one. Clicks on manage and moments do nothing here.
        if(v.getId() == chatTab.getId()){
            Intent i = new Intent(this, ActivityNavigationChat.class);
            startActivity(i);
            finish();
        }
        else if (v.getId() == manageTab.getId()) {
        }
        else if (v.getId() == settingsTab.getId()) {
            Intent i = new Intent(this, ActivityNavigationSettings.class);
            startActivity(i);
            finish();
        }
        else if (v.getId() == momentsTab.getId()) {
        }
	}

    /**
     * Recounts incomplete profiles from the profile on each broadcast and updates the settings
     * badge.
     */
    private ReceiverProfile profileReceiver = new ReceiverProfile(){

        @Override
        public void onProfilesChanged(List<ProfileView> profiles) {
            int count = ProfileFlags.countMissing(getProfile());
            setProfileCount(count);
        }

    };

    /**
     * Returns the fragment tagged with currentSection, or null when none has been attached yet.
     * onLoading is its caller.
     */
    private Fragment getCurrentFragment() {
        return currentSection == null ? null : getSupportFragmentManager().findFragmentByTag(currentSection.toString());
    }

    /**
     * Reuses or creates the tab's fragment, hands the event listener from the old fragment to the
     * new one, and stores the tab and args in the static fields. When the tab is already current,
     * both lookups return one fragment, whose listener is cleared and then set back, so those two
     * steps must stay in this order.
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
        // The tab name is the tag that getCurrentFragment and later calls look up. commit is
        // asynchronous, so the fragment attaches after this method returns.
        transaction.replace(R.id.content_frame, fragmentNew, tab.toString());
        transaction.show(fragmentNew);
        transaction.commit();
        currentSection = tab;
        sectionArgs = args;
    }

    /**
     * Here NEWS maps to FragmentStories. A tab without a case returns null.
     */
    private Fragment createFragment(EntityTypes.NavigationTab tab) {
        Fragment fragment = null;
        switch (tab) {
            case FACADE:
                fragment = new FragmentDiscoverFacade();
                break;
            case NEWS:
                fragment = new FragmentStories();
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
        // Dispatches on the sender's type and then on eventId. Ids not listed for a sender are
        // ignored.
        if (s instanceof FragmentStories) {
            // Stories event 1 carries a NewsMessage and opens it in an external browser (openExternal
            // true). Event 3 closes this activity instead of showing the facade.
            if (eventId == 1) {
                NewsMessage newsMessage = (NewsMessage)args;
                UserSettings uSettings = getAppDataProvider().getUserSettings();
                // The first story opened sets the news once flag and logs "Show News Once". "Show
                // News" is logged on every open.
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
                intent.setOpenExternal(true);
                // The header text is read through the context that ProgramHelper returns.
                intent.setHeaderText(ProgramHelper.getContext().getString(R.string.travel_story_title));
                intent.setShowBackButton(true);

                startActivity(intent.getIntent());
            }
            else if (eventId == 3)
                finish();
        }
        else if (s instanceof FragmentFeatures) {
            if (eventId == 1)
                showSection(EntityTypes.NavigationTab.FACADE, null);
        }
        else if (s instanceof FragmentDiscoverFacade) {
            // Events 0, 3, 4 and 5 proceed only when checkRestricted(true) returns false, and
            // event 6 always shows FEATURES. Event 0 leads to NEWS, which is a FragmentStories in
            // this class.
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
            // Event 0 from the phrasebook closes the activity instead of showing the facade.
            if (eventId == 0)
                finish();

        }
        else if (s instanceof FragmentTutorials) {
            if (eventId == 1)
                showSection(EntityTypes.NavigationTab.FACADE, null);
            else if (eventId == 2) {
                Tutorial tutorial = (Tutorial)args;
                UserSettings uSettings = getAppDataProvider().getUserSettings();
                // The first tutorial opened sets the flag and logs the once event, every open logs
                // "Show Tutorial", and then the link is passed to BrowserIntent with openExternal
                // true.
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
                intent.setOpenExternal(true);
                intent.setHeaderText(ProgramHelper.getContext().getString(R.string.tutorials));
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
                // Follows the tutorial flow, with the learning-language once flag, event names and
                // header text.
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
                intent.setOpenExternal(true);
                intent.setHeaderText(ProgramHelper.getContext().getString(R.string.learning_language));
                intent.setShowBackButton(true);

                startActivity(intent.getIntent());
            }
        }
    }
    //endregion

    @Override
    protected IFullScreenProgress createFullScreenProgress() {
        // Created lazily and cached, so every call returns the same progress view.
        if (progressView == null)
            progressView = new FullScreenProgress(this);

        return progressView;
    }

    @Override
    protected TimedAction createServerClient() {
        // Groups a session timer and a profile timer for the current profile into one TimedAction.
        return new TimedGroup(
                getProfile(),
                new SessionTimer(getProfile()),
                new ProfileTimer(getProfile())
        );
    }

    private void updatePalsBadge(){
        // The pals badge shows the count reported by the profile's central server.
        TabViewBinder.instance.setBadgeCount(manageTab, getProfile().getCentralServer().getCount());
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
        // After loading ends, calls the current fragment's onResume so it refreshes. Any exception
        // is logged and not rethrown.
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
