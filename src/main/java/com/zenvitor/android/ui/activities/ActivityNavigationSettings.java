package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvitor.android.bean.LogoutBean;
import com.zenvitor.android.bean.ReadControllerBeen;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.ActivityStack;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.android.intents.PreferenceRootSettingsIntent;
import com.zenvitor.android.messages.ProductItem;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.UuidHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProfileFlags;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TabViewBinder;
import com.zenvitor.android.module.moments.counters.MomentListener;
import com.zenvitor.android.module.moments.counters.MomentChangeNotifier;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.rest.request.VerifyEmailRequest;
import com.zenvitor.android.rest.request.ChangeEmailRequest;
import com.zenvitor.android.rest.request.ChangePasswordRequest;
import com.zenvitor.android.rest.response.EmptyJsonResponse;
import com.zenvitor.android.rest.response.SuccessResponse;
import com.zenvitor.android.rest.response.ResultResponse;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.central.CentralListener;
import com.zenvitor.android.servers.central.ProductListListener;
import com.zenvitor.android.servers.receivers.ReceiverProfile;
import com.zenvitor.android.servers.session.PushTokenManager;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.services.LocalyticsHelper;
import com.zenvitor.android.phrasesync.PhraseSync;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.fragments.FragmentLicenseAgreement;
import com.zenvitor.android.ui.fragments.FragmentOrders;
import com.zenvitor.android.ui.fragments.FragmentSettingsAbout;
import com.zenvitor.android.ui.fragments.FragmentSettingsAccountManagement2;
import com.zenvitor.android.ui.fragments.FragmentSettingsAdvancedOptions;
import com.zenvitor.android.ui.fragments.FragmentSettingsBlockedList;
import com.zenvitor.android.ui.fragments.FragmentSettingsChangeEmail;
import com.zenvitor.android.ui.fragments.FragmentSettingsChangePassword;
import com.zenvitor.android.ui.fragments.FragmentSettingsEditProfile;
import com.zenvitor.android.ui.fragments.FragmentSettingsLanguages;
import com.zenvitor.android.ui.fragments.FragmentSettingsNew;
import com.zenvitor.android.ui.fragments.FragmentSettingsNotifications;
import com.zenvitor.android.ui.fragments.FragmentSettingsProfile;
import com.zenvitor.android.ui.fragments.FragmentSettingsSocialLinks;
import com.zenvitor.android.ui.fragments.FragmentSettingsStarUser;
import com.zenvitor.android.ui.fragments.FragmentSettingsTrash;
import com.zenvitor.android.ui.fragments.FragmentSettingsTrustAndConfirmation;
import com.zenvitor.android.ui.fragments.FragmentSettingsVoip;
import com.zenvitor.android.ui.fragments.FragmentTestConnectionSettings;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.util.UrlUtils;
import com.zenvitor.chat.state.IntArrays;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNavigationSettings extends ActivityNavigationMenu implements View.OnClickListener, IEventListener,
        ControlConnectionState.ConnectionListener {

    /**
     * The numbers are saved under "currentTab" and compared with getFragmentType for NEW_SETTINGS,
     * so existing numbers must not change or be reused.
     */
    public enum SettingsPage {
        NEW_SETTINGS(0),
        LICENSE_AGREEMENT(1),
        TEST_CONNECTION(2),
        PROFILE(3),
        SOCIAL_LINKS(4),
        NOTIFICATIONS(5),
        CHANGE_PASSWORD(6),
        EDIT_PROFILE(7),
        ABOUT(8),
        ADVANCED_OPTIONS(9),
        ACCOUNT_MANAGEMENT(10),
        CHANGE_EMAIL(11),
        LANGUAGES(12),
        TRASH(13),
        ARCHIVED_AND_IGNORED_LISTS(14),
        VOIP(15),
        TRUST_AND_CONFIRMATION(16),
        STAR_USER(17);

        public int getValue() {
            return value;
        }

        private final int value;

        private SettingsPage(int value) {
            this.value = value;
        }

        /**
         * Finds a page by its stored number. A number with no matching page throws
         * IllegalArgumentException, and a null argument fails on unboxing.
         */
        public static SettingsPage fromInt(Integer i) {
            SettingsPage res = null;
            for (SettingsPage item : SettingsPage.values()) {
                if (item.getValue() == i) {
                    res = item;
                    break;
                }
            }

            if (res == null) {
                throw new IllegalArgumentException("ENavigationManageTabs - fromInt");
            }

            return res;
        }
    }

    /**
     * These flags are static, so every instance of this activity shares them. A value set by a
     * finishing instance is still seen by the next one.
     */
    private static boolean skipLogoutOnStop;
    private static boolean skipReload;
    private static boolean exitPending = false;
    /**
     * Used at start and as the target of back from the trash and blocked lists.
     */
    private static final SettingsPage DEFAULT_PAGE = SettingsPage.NEW_SETTINGS;

    private int unreadChatCount;

    private View contentView;
    /**
     * Shows the server connection state
     */
    private ControlConnectionState connectionStateView;
    private FullScreenProgress fullScreenProgress;
    private boolean destroyed;
    private boolean reloadProfileOnResume;
    private String activityDetail;

    /**
     * Any message resets exitPending, closing the double-press window that confirmExit opened.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPending = false;
        }
    };

    /**
     * Reloads the session and passes the new ProfileUpdate to the visible page if it accepts data.
     * It then recounts the missing-profile badge.
     */
    private void refreshCurrentFragment() {
        ProfileUpdate profileUpdate = loadSession(true);
        if (currentPage != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentPage.toString());
            if (fragment != null && fragment instanceof IFragmentBaseExtended) {
                IFragmentBaseExtended fragmentBase = (IFragmentBaseExtended) fragment;
                fragmentBase.onDataChanged(profileUpdate);
            }
        }

        publishProfile();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing())
            return;
        setContentView(R.layout.activity_navigation_settings);
        // Registered so that ActivityStack.finishAll in confirmExit also closes this activity.
        ActivityStack.register(this, "ActivityNavigationSettings");
        // Must run before updateTabs. The override below looks up connectionStateView, which
        // updateTabs then uses.
        redirectToSplashIfNeeded();

        updateTabs(this, EntityTypes.MainTab.ME);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Badge counts are read only with account info. Manage counts are read only for a complete
        // profile: cached values are shown first, then the network refresh follows.
        if (getAccountInfo() != null) {
            if (DisplayFormatter.isProfileComplete()) {
                applyCachedUnreadCounts();
                fetchUnreadCounts();
            }

            unreadChatCount = getProfile().getSocketServer().countItems(IntArrays.VALUES);
        }

        Bundle extras = getIntent().getExtras();
        Intent intent = getIntent();
        activityDetail = intent.getStringExtra("ActivityDetail");
        if (extras != null) {
            intent.getIntExtra("currentTab", 0);
            if (extras.containsKey("currentTab")) {
                // The requested page is applied before showPage below, and the extra is removed. A
                // later resume then keeps the page the user moved to instead of jumping back.
                currentPage = SettingsPage.fromInt(extras.getInt("currentTab"));
                getIntent().removeExtra("currentTab");
            }
            if (extras.containsKey("currentProfile")) {
                // The same one-time rule applies to the profile JSON carried over by
                // restartForLanguage.
                getSession().loadFromJsonString(extras.getString("currentProfile"));
                getIntent().removeExtra("currentProfile");
            }
        }
        // A reload asked for through requestProfileReload runs once, before the page is shown, so
        // the page receives the reloaded data.
        if (reloadProfileOnResume) {
            reloadProfileOnResume = false;
            loadSession(true);
        }

        connectionStateView.connect(getProfile());
        // Clears a skip set before leaving, for example by openPrivateArea, so the next onStop
        // saves pending changes again.
        skipReload = false;
        showPage(currentPage);
        getMoments().addListener(momentsListener, MomentChangeNotifier.TRACKED_TYPES);
        // The event ids 0 and 4 registered here must match the ids removed in onPause.
        getServerApi().addListener(connectionListener, new int[]{0, 4});
        updateMomentsBadge();
        updateChatBadge();
        publishProfile();

        LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());

        ProfileCompletionDialogs.promptCompleteProfileFully(this, getProfile());
        showInviteIfNeeded(extras);
    }

    /**
     * Runs 50 ms later so the page set up in onResume is in place. The extra is removed inside the
     * runnable, so the share prompt appears once. The cast assumes only FragmentSettingsNew
     * reports the NEW_SETTINGS type.
     */
    private void showInviteIfNeeded(Bundle extras) {
        if (extras != null && extras.getBoolean("showInvite")) {
            // do it on next ui cycle
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // gard: prevent execution again
                    getIntent().removeExtra("showInvite");

                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof IFragmentBaseExtended) {
                        IFragmentBaseExtended fnew = (IFragmentBaseExtended) fragment;
                        if (fnew.getFragmentType() == SettingsPage.NEW_SETTINGS.getValue()) {
                            FragmentSettingsNew fragmentSettingsNew = (FragmentSettingsNew) fnew;
                            fragmentSettingsNew.clickShareApp();
                        }
                    }

                }
            }, 50);
        }
    }

    private void publishProfile() {
        // The settings tab badge shows how many profile items are still missing.
        int count = ProfileFlags.countMissingIn(getSession(), getProfile());
        TabViewBinder.instance.setBadgeCount(settingsTab, count);
    }

    public void setSkipReload(boolean value) {
        skipReload = value;
    }

    public boolean isSkipReload() {
        return skipReload;
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectionStateView.disconnect();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
        getServerApi().removeListener(connectionListener, 0, 4);
        getMoments().removeListener(momentsListener, MomentChangeNotifier.TRACKED_TYPES);
        ProfileContext profile = getProfile();
        if (profile != null)
            profile.getCentralServer().removeListener(chatsListener);
    }

    public void requestProfileReload() {
        reloadProfileOnResume = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // skipLogoutOnStop is a one-shot flag. The first stop after it is set clears it instead of
        // saving, and every other stop sends pending profile changes.
        if (skipLogoutOnStop) {
            skipLogoutOnStop = false;
        } else {
            saveProfile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        skipLogoutOnStop = false;
    }

    public void saveProfile() {
        // Nothing is sent while offline, without a profile, or while skipReload is set by code
        // that edits the same ProfileUpdate elsewhere.
        if (ProgramHelper.getProgramController().isOffline() || getProfile() == null || isSkipReload())
            return;

        try {

            final ProfileUpdate profileUpdate = getSession();
            if (profileUpdate == null || !profileUpdate.hasChanges())
                return;

            // The entry at index 1 of getPreferences() must be a PhraseSync. Any other type there
            // throws ClassCastException, which the catch below logs.
            final PhraseSync phraseSync = getPreferences().get(1);
            // When phrases need syncing, the sync and the send run on ThreadPools.executor.
            // hasChanges is checked again after the sync before anything is sent.
            if (phraseSync.isSyncNeeded()) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        phraseSync.trySync(true, profileUpdate);
                        if (profileUpdate.hasChanges()) {
                            SessionManager.sendItem(profileUpdate);
                            LocalyticsHelper.setCustomerProfile(getAccountInfo());
                        }
                    }
                };
                ThreadPools.executor.execute(task);
            } else if (profileUpdate.hasChanges()) {
                SessionManager.sendItem(profileUpdate);
                LocalyticsHelper.setCustomerProfile(getAccountInfo());
            }

        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    private final MomentListener momentsListener = new MomentListener() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateMomentsBadge();
        }
    };

    private void updateMomentsBadge() {
        int count = getMoments().getCount(MomentChangeNotifier.TRACKED_TYPES);
        TabViewBinder.instance.setBadgeCount(momentsTab, count);
    }

    private ReceiverProfile profileReceiver = new ReceiverProfile() {
        @Override
        public void onProfilesChanged(List<ProfileView> profiles) {
            ProfileUpdate profileUpdate = getSession();
            if (profileUpdate != null) {
                try {
                    ProfileDetails profile = getAccountInfo();
                    // Refreshes only for a change made on another device (a device UUID different
                    // from this one) that altered the private travel total or count. With unsaved
                    // local edits, the user sees the conflict dialog first and the refresh waits
                    // until it is dismissed.
                    if (profile != null && !profile.getDeviceUuid().equals(UuidHelper.getUuid())
                            && (profile.getPrivateTravelTotal() != profileUpdate.getPrivateTravelTotal()
                            || profile.getPrivateTravelCount() != profileUpdate.getPrivateTravelCount())) {
                        if (profileUpdate.hasChanges()) {
                            Dialogs.show(ActivityNavigationSettings.this, ProgramHelper.getString(R.string.profile_conflict), ProgramHelper.getString(R.string.about_profile_conflict), ProgramHelper.getString(R.string.ok), null, null, null, null, null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            refreshCurrentFragment();
                                        }
                                    });
                        } else {
                            refreshCurrentFragment();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }
            }
        }
    };

    private final ConnectStateListener connectionListener = new ChatSessionRefresher() {
        @Override
        public void onRefresh() {
            updateChatBadge();
        }

        @Override
        public void onCountChanged(int connectState) {
            if (connectionStateView != null) {
                connectionStateView.setConnectState(connectState);
            }
        }
    };

    private void updateChatBadge() {
        int count = getProfile().getSocketServer().countItems(IntArrays.VALUES);
        TabViewBinder.instance.setBadgeCount(chatTab, count);
    }

    private final ConnectStateListener emptyConnectionListener = new ChatSessionRefresher() {
        @Override
        public void onRefresh() {
        }
    };

    private final ProductListListener chatsListener = new ProductListListener() {
        @Override
        public void onProductsLoaded(List<ProductItem> list) {
        }
    };

    private int manageOrdersRequestCode = 1;

    /**
     * These keys must match onRestoreInstanceState. The reload flag is stored under
     * "reloadProfileByResume", not under the field name. The page is stored as its number, for
     * example 12 for LANGUAGES.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("reloadProfileByResume", reloadProfileOnResume);
        outState.putInt("currentTab", currentPage.getValue());
        outState.putString("currentProfile", getSession().toJsonString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentPage = SettingsPage.fromInt(savedInstanceState.getInt("currentTab"));
        getSession().loadFromJsonString(savedInstanceState.getString("currentProfile"));
        reloadProfileOnResume = savedInstanceState.getBoolean("reloadProfileByResume");
    }

    @Override
    protected void redirectToSplashIfNeeded() {
        super.redirectToSplashIfNeeded();
        connectionStateView = (ControlConnectionState) findViewById(R.id.pnlStates);
        contentView = findViewById(R.id.content_frame);
    }

    @Override
    protected void updateTabs(View.OnClickListener listener, EntityTypes.MainTab mainTab) {
        super.updateTabs(listener, mainTab);
        connectionStateView.setListener(this);
    }

    /**
     * The visible page gets the back key first. If it does not consume it, the main page asks to
     * confirm the exit and any other page returns to NEW_SETTINGS.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getCurrentFragment();
            // children should intercept back key and process it
            if (fragment != null && fragment instanceof IFragmentBaseExtended
                    && ((IFragmentBaseExtended) fragment).onKeyEvent(keyCode, event)) {
                return true;
            }

            if (currentPage == SettingsPage.NEW_SETTINGS) {
                confirmExit();
                return false;
            }

            showPage(SettingsPage.NEW_SETTINGS);
        }
        return false;
    }

    /**
     * Leaving from the main page takes two back presses. The first shows a toast and sets
     * exitPending, which exitHandler clears after 2 * 1000 = 2000 ms. A second press inside that
     * window signals the server when a user id exists, then finishes every activity in
     * ActivityStack.
     */
    private void confirmExit() {
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(getApplicationContext(), getString(R.string.press_again_to_exit),
                    Toast.LENGTH_SHORT).show();
            exitHandler.sendEmptyMessageDelayed(0, 2 * 1000);
        } else {
            if (UiHelper.hasUserId())
                sendCloseAppSignal();
            ActivityStack.finishAll();
            this.finish();
        }
    }

    private SettingsPage currentPage = DEFAULT_PAGE;

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(currentPage.toString());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == chatTab.getId()) {
            Intent intent = new Intent(this, ActivityNavigationChat.class);
            startActivity(intent);
            finish();
        } else if (id == manageTab.getId()) {
            Intent intent = new Intent(this, ActivityManage.class);
            startActivity(intent);
            finish();
        } else if (id == settingsTab.getId()) {
        } else if (id == momentsTab.getId()) {
            Intent intent = new Intent(this, ActivityNavigationMoments.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The pages listed here need the server and are refused while offline. Every other page is
     * allowed offline, including any constant added later without a case.
     */
    private boolean isAllowedOffline(SettingsPage page) {
        boolean result = true;
        switch (page) {
            case LANGUAGES:
            case ARCHIVED_AND_IGNORED_LISTS:
            case CHANGE_PASSWORD:
            case NOTIFICATIONS:
            case TRASH:
            case EDIT_PROFILE:
            case ACCOUNT_MANAGEMENT:
            case CHANGE_EMAIL:
            case VOIP:
            case ADVANCED_OPTIONS:
            case SOCIAL_LINKS:
            case TEST_CONNECTION:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Switches the visible settings page. Nothing happens while finishing or after onDestroy, and
     * a page that needs the server is refused while offline. currentPage changes only after the
     * commit, so every early return keeps the previous page current.
     */
    private void showPage(SettingsPage page) {
        if (isFinishing() || destroyed)
            return;
        if (ProgramHelper.getProgramController().isOffline() && !isAllowedOffline(page)) {
            ProgramHelper.getProgramController().blockIfRestricted(true);
            return;
        }

        ProfileUpdate profileUpdate = getSession();
        if (profileUpdate == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments are tagged with the enum constant name. getCurrentFragment,
        // refreshCurrentFragment and the lookup of the previous page use the same tag, so renaming
        // a constant loses the existing fragment of that page.
        Fragment fragment = fragmentManager.findFragmentByTag(page.toString());
        Fragment fragmentLast = currentPage == null ? null :
                fragmentManager.findFragmentByTag(currentPage.toString());

        // create
        if (fragment == null) {
            fragment = createFragment(page);
        }

        if (fragment instanceof HPFragment) {
            ((HPFragment) fragment).setSession(getAccount());
        }

        // last page detach
        if (fragmentLast != null && fragmentLast instanceof IFragmentBaseExtended) {
            IFragmentBaseExtended fragmentBaseLast = (IFragmentBaseExtended) fragmentLast;
            fragmentBaseLast.setEventListener(null);
        }

        // Only the shown page is wired as listener. The previous page was detached just above, so
        // events from a hidden page never reach onEvent.
        if (fragment instanceof IFragmentBaseExtended) {
            IFragmentBaseExtended fragmentBase = (IFragmentBaseExtended) fragment;
            fragmentBase.setEventListener(this);
            fragmentBase.onDataChanged(profileUpdate);
        }

        // replace removes whatever sits in content_frame, so at most one settings page is attached
        // at a time. A page whose tag is no longer found is built again by createFragment.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment, page.toString());
        transaction.show(fragment);
        transaction.commit();

        currentPage = page;
    }

    /**
     * Every SettingsPage constant needs a case here. A constant without one yields null, which
     * showPage would pass to the transaction.
     */
    private Fragment createFragment(SettingsPage page) {
        Fragment fragment = null;
        switch (page) {
            case PROFILE:
                fragment = new FragmentSettingsProfile();
                break;
            case LICENSE_AGREEMENT:
                fragment = new FragmentLicenseAgreement();
                break;
            case NEW_SETTINGS:
                fragment = new FragmentSettingsNew();
                break;
            case ABOUT:
                fragment = new FragmentSettingsAbout();
                break;
            case LANGUAGES:
                fragment = new FragmentSettingsLanguages();
                break;
            case ARCHIVED_AND_IGNORED_LISTS:
                fragment = new FragmentSettingsBlockedList();
                break;
            case CHANGE_PASSWORD:
                fragment = new FragmentSettingsChangePassword();
                break;
            case NOTIFICATIONS:
                fragment = new FragmentSettingsNotifications();
                break;
            case TRASH:
                fragment = new FragmentSettingsTrash();
                break;
            case EDIT_PROFILE:
                fragment = new FragmentSettingsEditProfile();
                break;
            case ACCOUNT_MANAGEMENT:
                fragment = new FragmentSettingsAccountManagement2();
                break;
            case CHANGE_EMAIL:
                fragment = new FragmentSettingsChangeEmail();
                break;
            case VOIP:
                fragment = new FragmentSettingsVoip();
                break;
            case ADVANCED_OPTIONS:
                fragment = new FragmentSettingsAdvancedOptions();
                break;
            case SOCIAL_LINKS:
                fragment = new FragmentSettingsSocialLinks();
                break;
            case TEST_CONNECTION:
                fragment = new FragmentTestConnectionSettings();
                break;
            case TRUST_AND_CONFIRMATION:
                fragment = new FragmentSettingsTrustAndConfirmation();
                break;
            case STAR_USER:
                fragment = new FragmentSettingsStarUser();
                break;
        }
        return fragment;
    }

    /**
     * Routes page events first by the sending fragment type, then by eventId. Ids are defined per
     * fragment, so one number means different actions on different pages; 0 mostly means going
     * back.
     */
    @Override
    public void onEvent(Object source, int eventId, Object data) {
        if (source instanceof FragmentLicenseAgreement) {
            // close fragment
            if (eventId == 0) {
                showPage(SettingsPage.ABOUT);
            }
        } else if (source instanceof FragmentSettingsChangeEmail) {
            if (eventId == 0) {
                showPage(SettingsPage.TRUST_AND_CONFIRMATION);
            } else if (eventId == 1) {
                changeEmail((ChangeEmailRequest) data);
            }
        } else if (source instanceof FragmentSettingsChangePassword) {
            if (eventId == 0) {
                showPage(SettingsPage.ACCOUNT_MANAGEMENT);
            } else if (eventId == 1) {
                changePassword((ChangePasswordRequest) data);
            }
        } else if (source instanceof FragmentSettingsLanguages) {
            // back
            if (eventId == 0) {
                showPage(SettingsPage.NEW_SETTINGS);
            } else if (eventId == 1) {
                restartForLanguage();
            } else if (eventId == 2) {
                showProgress((Boolean) data);
            }
        } else if (source instanceof FragmentSettingsAccountManagement2) {
            // back
            if (eventId == 0) {
                // When opened with a non-empty "ActivityDetail" extra, back from account
                // management closes the activity instead of returning to the main page.
                if (activityDetail != null && !"".equals(activityDetail)) {
                    finish();
                } else {
                    showPage(SettingsPage.NEW_SETTINGS);
                }
            } else if (eventId == 1) {
                showPage(SettingsPage.CHANGE_PASSWORD);
            } else if (eventId == 2) {
                showPage(SettingsPage.TRUST_AND_CONFIRMATION);
            } else if (eventId == 5) {
                showPage(SettingsPage.STAR_USER);
            } else if (eventId == 3) {
                showProgress((Boolean) data);
            } else if (eventId == 4) {
                publishProfile();
            }
        } else if (source instanceof FragmentSettingsTrustAndConfirmation) {
            if (eventId == 0) {
                showPage(SettingsPage.ACCOUNT_MANAGEMENT);
            } else if (eventId == 4) {
                showProgress((Boolean) data);
            } else if (eventId == 1) {
                showPage(SettingsPage.CHANGE_EMAIL);
            } else if (eventId == 2) {
                verifyEmail();
            } else if (eventId == 3) {
                publishProfile();
            }
        } else if (source instanceof FragmentSettingsAbout) {
            if (eventId == 1) {
                showPage(SettingsPage.LICENSE_AGREEMENT);
            } else if (eventId == 0) {
                showPage(SettingsPage.NEW_SETTINGS);
            } else if (eventId == 2) {
                showPage(SettingsPage.TEST_CONNECTION);
            } else if (eventId == 3) {
                openTutorial("Getting_help");
            } else if (eventId == 4) {
                if (ProgramHelper.getProgramController().blockIfRestricted(true)) {
                    return;
                }
                String url = ProgramHelper.getProgramController().getSession().getLinks().getTermOfUse();
                if (!TextUtils.isEmpty(url)) {
                    // analytics
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Action", "Terms Of Use Opened");
                    AnalyticsTracker.logEventWithParams("Action Login", params);

                    BrowserIntent browserIntent = new BrowserIntent(this);
                    browserIntent.setUrl(UrlUtils.buildUrl(getProfile(), url));
                    browserIntent.setOpenExternal(false);
                    browserIntent.setHeaderText(ProgramHelper.getString(R.string.terms_of_use));
                    browserIntent.setShowBackButton(true);
                    this.startActivity(browserIntent.getIntent());
                }
            } else if (eventId == 5) {
                if (ProgramHelper.getProgramController().blockIfRestricted(true)) {
                    return;
                }
                String url = ProgramHelper.getProgramController().getSession().getLinks().getPrivacyPolicy();
                if (!TextUtils.isEmpty(url)) {
                    // analytics
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Action", "Privacy Policy Opened");
                    AnalyticsTracker.logEventWithParams("Action Login", params);

                    BrowserIntent browserIntent = new BrowserIntent(this);
                    browserIntent.setUrl(UrlUtils.buildUrl(getProfile(), UrlUtils.buildUrl(getProfile(), url)));
                    browserIntent.setOpenExternal(false);
                    browserIntent.setHeaderText(ProgramHelper.getString(R.string.privacy_policy));
                    browserIntent.setShowBackButton(true);
                    this.startActivity(browserIntent.getIntent());
                }
            }
        } else if (source instanceof FragmentTestConnectionSettings) {
            if (eventId == 0) {
                showPage(SettingsPage.ABOUT);
            }
        } else if (source instanceof FragmentSettingsNew) {
            if (eventId == 1) {
                if (ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
                    return;
                }
                if (ProgramHelper.getProgramController().isOffline() && !com.zenvitor.android.db.LocalDataStore.clearUser(ProgramHelper.getContext(), getAccountKey())) {
                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, ActivityProfileMe.class);
                intent.putExtra("Tag", ActivityNavigationSettings.class.getSimpleName());
                if (data != null)
                    intent.putExtra("User", data.toString());
                startActivity(intent);

            } else if (eventId == 5) {
                showPage(SettingsPage.LANGUAGES);
            } else if (eventId == 2) {
                askPasswordToOpenPrivateArea();
            } else if (eventId == 3) {
                showPage(SettingsPage.SOCIAL_LINKS);
            } else if (eventId == 4) {
                showPage(SettingsPage.NOTIFICATIONS);
            } else if (eventId == 9) {
                showPage(SettingsPage.ACCOUNT_MANAGEMENT);
            } else if (eventId == 12) {
                showPage(SettingsPage.VOIP);
            } else if (eventId == 8) {
                showPage(SettingsPage.ADVANCED_OPTIONS);
            } else if (eventId == 6) {
                Dialogs.show(this, null, ProgramHelper.getString(R.string.logout_confirmation), getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                logout();
                            }
                        }, null, null, getResources().getString(R.string.no), null);
            } else if (eventId == 7) {
                showPage(SettingsPage.ABOUT);
            } else if (eventId == 10) {
                if (ProgramHelper.getProgramController().blockIfRestricted(true)) {
                    return;
                }

                // 513 is 512 | 1, so bit 1 ends up set on either branch. Bit 512 is requested only
                // when VersionInfoHandler lacks flag 64.
                addProfileFlags(VersionInfoHandler.instance.hasFlag(64) ? 1 : 513);
                addProfileFlags(1);
                showPage(SettingsPage.TRASH);
            } else if (eventId == 11) {
                showPage(SettingsPage.ARCHIVED_AND_IGNORED_LISTS);
            } else if (eventId == 13) {
                if (ProgramHelper.getProgramController().blockIfRestricted(true)) {
                    return;
                }
                Intent intent = new Intent(this, ActivityMeReview.class);
                startActivity(intent);
            } else if (eventId == 14) {
                if (ProgramHelper.getProgramController().blockIfRestricted(true)) {
                    return;
                }
                // link discover to tutorials
                Intent intent = new Intent(this, ActivityTutorial.class);
                startActivity(intent);
            } else if (eventId == 15) {
                // link discover to travel plans
                Intent intent = new Intent(this, ActivityNavigationDiscoverTravel.class);
                startActivity(intent);
            }else if(eventId==17){
                // link discover to latest pal news
                Intent intent = new Intent(this, ActivityNavigationDiscoverTravel.class);
                intent.putExtra("TOPIC", EntityTypes.NavigationTab.NEWS.getValue());
                startActivity(intent);

            } else if (eventId == 11) {
                showPage(SettingsPage.ARCHIVED_AND_IGNORED_LISTS);
            } else if (eventId == 16) {
                Intent intent = new Intent(this, ActivityManageOrders.class);

                intent.putExtra("Tag", ActivityNavigationSettings.class.getSimpleName());

                startActivityForResult(intent, manageOrdersRequestCode);
            }
        } else if (source instanceof FragmentSettingsVoip) {
            if (eventId == 0) {
                showPage(SettingsPage.NEW_SETTINGS);
            }

        } else if (source instanceof FragmentSettingsProfile) {
            if (eventId == 0) {
                showPage(SettingsPage.NEW_SETTINGS);
            } else if (eventId == 1) {
                if (ProgramHelper.getProgramController().blockIfRestricted(true)) {
                    return;
                }
                showPage(SettingsPage.EDIT_PROFILE);
            } else if (eventId == 2) {
                showPage(SettingsPage.ACCOUNT_MANAGEMENT);
            } else if (eventId == 3) {
                showProgress((Boolean) data);
            } else if (eventId == 4) {
                Intent intent = ActivityMomentsUser.newIntent(this, getAccountKey(), getAccountInfo(), ActivityMomentsUser.UserTab.MOMENTS);
                startActivity(intent);
                overridePendingTransition(-1, -1);
            } else if (eventId == 6) {

                Intent intent = ActivityMomentsUser.newIntent(this, getAccountKey(), getAccountInfo(), ActivityMomentsUser.UserTab.FANS);
                startActivity(intent);
                overridePendingTransition(-1, -1);
            } else if (eventId == 5) {
                Intent intent = ActivityMomentsUser.newIntent(this, getAccountKey(), getAccountInfo(), ActivityMomentsUser.UserTab.FOLLOWS);
                startActivity(intent);
                overridePendingTransition(-1, -1);
            }
        } else if (source instanceof FragmentSettingsSocialLinks) {
            if (eventId == 0) {
                showPage(SettingsPage.NEW_SETTINGS);
            }

        } else if (source instanceof FragmentSettingsNotifications) {
            if (eventId == 0) {
                showPage(SettingsPage.NEW_SETTINGS);
            }

        } else if (source instanceof FragmentSettingsEditProfile) {
            if (eventId == 0) {
                showPage(SettingsPage.PROFILE);
            } else if (eventId == 1) {
                // progress info
                if ((Boolean) data)
                    createFullScreenProgress().setStyle(R.style.dialogBackWhiteTransparency);
                // When progress starts, the white transparent style is set before the progress is
                // shown.
                showProgress((Boolean) data);
            } else if (eventId == 2) {
                ProfileUpdate profileUpdate = (ProfileUpdate) data;

                if (profileUpdate.hasChanges()) {
                    showProgress(true);
                    // skipReload stays set while the update runs, so onStop does not send the same
                    // ProfileUpdate through saveProfile at the same time. onUpdated clears it.
                    setSkipReload(true);

                    new AsyncTask<ProfileUpdate, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(ProfileUpdate... profiles) {
                            return updateInBackground(profiles);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            onUpdated(result);
                        }

                        protected Boolean updateInBackground(ProfileUpdate... profiles) {
                            Boolean result;
                            try {
                                // A thrown exception is logged and reported as false instead of
                                // ending the task.
                                boolean updated = SessionManager.updateItem(profiles[0]);
                                LocalyticsHelper.setCustomerProfile(getAccountInfo());
                                result = updated;
                            } catch (Exception e) {
                                AppLogger.logUntaggedError(e);
                                result = false;
                            }
                            return result;
                        }

                        // Runs on the UI thread whether or not the update succeeded. It hides the
                        // progress, says so when the update failed, reloads the session and shows
                        // the profile page again.
                        protected void onUpdated(Boolean result) {
                            super.onPostExecute(result);
                            showProgress(false);
                            setSkipReload(false);
                            if (!result)
                                Toast.makeText(ActivityNavigationSettings.this, ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                            loadSession(true);
                            showPage(SettingsPage.PROFILE);
                        }
                    }.executeOnExecutor(ThreadPools.executor, profileUpdate);

                } else {
                    showPage(SettingsPage.PROFILE);
                }

            }

        } else if (source instanceof FragmentSettingsAdvancedOptions) {
            if (eventId == 0) {
                showPage(SettingsPage.NEW_SETTINGS);
            } else if (eventId == 1) {
                showProgress((Boolean) data);
            }
        } else if (source instanceof FragmentSettingsTrash) {
            if (eventId == 0) {
                showPage(DEFAULT_PAGE);
            }
        } else if (source instanceof FragmentSettingsBlockedList) {
            if (eventId == 0) {
                showPage(DEFAULT_PAGE);
            } else if (eventId == 1) {
                if (ProgramHelper.getProgramController().blockIfRestricted(true)) {
                    return;
                }
                ProfileView profile = ((ProfileView) data);
                Intent intent = new Intent(this, ActivityProfileFromAvartar.class);
                intent.putExtra("Tag", ActivityNavigationSettings.class.getSimpleName());
                intent.putExtra("user_id", profile.getUserId());
                startActivity(intent);
            }
        } else if (source instanceof FragmentSettingsStarUser) {
            // For this page the restriction check runs before any event, back included.
            if (ProgramHelper.getProgramController().blockIfRestricted(true)) {
                return;
            }
            if (eventId == 0) {
                showPage(SettingsPage.ACCOUNT_MANAGEMENT);
            }
        }
    }

    /**
     * Asks for confirmation, then requests a verification email for the address in the pending
     * ProfileUpdate. The notice appears only for a non-null response. The progress is hidden in
     * the callback and on a thrown exception.
     */
    private void verifyEmail() {
        final Activity activity = this;
        final ProfileUpdate profileUpdate = getSession();
        if (profileUpdate != null) {
            Dialogs.show(this, null, ProgramHelper.getString(R.string.verify_email), getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            createFullScreenProgress().setStyle(R.style.dialogBackWhiteTransparency);
                            showProgress(true);

                            try {
                                VerifyEmailRequest emailRequest = new VerifyEmailRequest(getProfile().getLanguageTools(), profileUpdate.getEmail());
                                SessionManager.fetchSettings(emailRequest, new CentralListener() {
                                    @Override
                                    public void onProfileLoaded(EmptyJsonResponse response) {
                                        showProgress(false);
                                        if (response != null) {
                                            Dialogs.show(activity, null, ProgramHelper.getString(R.string.instructionsverify_email_sent_to_your_email), getResources().getString(R.string.ok), null, null, null, null, null);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                AppLogger.logUntaggedError(e);
                                showProgress(false);
                            }
                        }
                    }, null, null, getResources().getString(R.string.no), null);
        }
    }

    /**
     * ORs the given bits into the pending profile flags and republishes the badge, but only when
     * at least one requested bit is missing. With current flags 512 and flags 1, 513 is stored;
     * with current flags 513 nothing changes.
     */
    private void addProfileFlags(int flags) {
        if (getProfile() == null)
            return;

        try {
            ProfileUpdate profileUpdate = getSession();
            if (profileUpdate != null) {
                int newFlags = profileUpdate.getFlags();
                if ((newFlags & flags) != flags) {
                    profileUpdate.setUpdateRequest(newFlags | flags);
                    publishProfile();
                }
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Sends the password change and reports the result in a dialog. The progress stays up until
     * the callback arrives or the call throws.
     */
    private void changePassword(final ChangePasswordRequest changeRequest) {
        showProgress(true);
        try {
            SessionManager.fetchProfileData(changeRequest, new CentralListener() {
                @Override
                public void onFeedLoaded(ResultResponse response) {
                    showProgress(false);
                    // Dialogs go to whichever activity is in front when the callback arrives,
                    // which may not be this one. With none in front, only the progress is hidden.
                    Activity currActivity = ProgramHelper.getProgramController().getCurrentActivity();
                    if (currActivity == null) {
                        return;
                    }

                    // A response counts as an error when it is missing, not successful, or reports
                    // neither success nor a non-zero reason. So only success, or a failure
                    // carrying a reason, reaches the branch below.
                    boolean error = response == null || !response.isSuccessful() || !(response.isSuccess() || response.getReason() != 0);
                    if (error) {
                        Dialogs.show(currActivity, null, ProgramHelper.getString(R.string.error_change_password), getResources().getString(R.string.try_again),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Try again resends the same request object.
                                        changePassword(changeRequest);
                                    }
                                }, null, null, getResources().getString(R.string.cancel), null);
                    } else {
                        // Only reason 1 has a message here. Other non-zero reasons close the
                        // progress without a dialog.
                        if (!response.isSuccess()) {
                            if (response.getReason() == 1) {
                                Dialogs.show(currActivity, ProgramHelper.getString(R.string.change_unsuccessful), ProgramHelper.getString(R.string.the_password_you_entered_does_not_match_our_records), getResources().getString(R.string.ok), null, null, null, null, null);
                            }
                        } else {
                            Dialogs.show(currActivity, ProgramHelper.getString(R.string.change_successful), ProgramHelper.getString(R.string.about_password_change_successful), getResources().getString(R.string.ok), null, null, null, null, null);
                        }

                    }

                }
            });
        } catch (Exception e) {
            showProgress(false);
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Sends the email change with the same progress and error handling as changePassword.
     */
    private void changeEmail(final ChangeEmailRequest changeRequest) {
        showProgress(true);
        try {
            SessionManager.fetchStatus(changeRequest, new CentralListener() {
                @Override
                public void onSearchLoaded(SuccessResponse response) {
                    showProgress(false);
                    Activity currActivity = ProgramHelper.getProgramController().getCurrentActivity();
                    if (currActivity == null) {
                        return;
                    }

                    boolean error = response == null || !response.isSuccessful() || !(response.isSuccess() || response.getReason() != 0);
                    if (error) {
                        Dialogs.show(currActivity, null, ProgramHelper.getString(R.string.error_change_email), getResources().getString(R.string.try_again),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        changeEmail(changeRequest);
                                    }
                                }, null, null, getResources().getString(R.string.cancel), null);
                    } else {
                        if (!response.isSuccess()) {
                            // Reasons 2 and 1 have messages. Other non-zero reasons show nothing.
                            if (response.getReason() == 2) {
                                Dialogs.show(currActivity, ProgramHelper.getString(R.string.change_unsuccessful), ProgramHelper.getString(R.string.your_new_email_does_not_appear_to_be_valid), getResources().getString(R.string.ok), null, null, null, null, null);
                            } else if (response.getReason() == 1) {
                                Dialogs.show(currActivity, ProgramHelper.getString(R.string.change_unsuccessful), ProgramHelper.getString(R.string.the_password_you_entered_does_not_match_our_records), getResources().getString(R.string.ok), null, null, null, null, null);
                            }
                        } else {
                            Dialogs.show(currActivity, ProgramHelper.getString(R.string.change_successful), ProgramHelper.getString(R.string.about_email_change_successful), getResources().getString(R.string.ok), null, null, null, null, null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Returns to the trust page only if the user is still
                                            // on the email page when the dialog closes.
                                            if (currentPage == SettingsPage.CHANGE_EMAIL) {
                                                showPage(SettingsPage.TRUST_AND_CONFIRMATION);
                                            }
                                        }
                                    });
                        }

                    }

                }
            });
        } catch (Exception e) {
            showProgress(false);
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Restarts this activity to apply a new language. skipLogoutOnStop is set first, so the
     * finishing instance skips saveProfile in onStop. The reused intent carries currentTab 12
     * (LANGUAGES) and the unsaved profile as JSON. onResume of the new instance reads and removes
     * both, so it reopens the languages page with the same pending edits.
     */
    private void restartForLanguage() {
        skipLogoutOnStop = true;
        this.finish();
        Intent intent = this.getIntent();
        intent.putExtra("currentTab", SettingsPage.LANGUAGES.getValue());
        intent.putExtra("currentProfile", getSession().toJsonString());
        startActivity(intent);
        overridePendingTransition(-1, -1);
    }

    private void openTutorial(String referenceName) {
        if (ProgramHelper.getProgramController().blockIfRestricted(true))
            return;
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        BrowserIntent browserIntent = new BrowserIntent(activity);
        browserIntent.setOpenExternal(false);
        browserIntent.setShowType(BrowserIntent.ShowType.TUTORIAL);
        browserIntent.setHeaderText(ProgramHelper.getString(R.string.tutorials));
        browserIntent.setShowBackButton(true);
        browserIntent.setReferenceName(referenceName);
        activity.startActivity(browserIntent.getIntent());
    }

    /**
     * Without a profile nothing is sent, though the progress object is still created. With a
     * profile, sendMessageText runs with its id. The close signal and server logout are sent only
     * for a complete profile.
     */
    private void logout() {
        createFullScreenProgress().setStyle(R.style.dialogBackWhite);
        try {
            ProfileContext profile = getProfile();
            if (profile == null)
                return;

            SessionManager.sendMessageText(profile.getId());

            if (DisplayFormatter.isProfileComplete()) {
                sendCloseAppSignal();
                sendLogoutRequest();
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    @Override
    public void getServerClient() {
        refreshCurrentFragment();
    }

    @Override
    public void initFacebook() {
        refreshCurrentFragment();
    }

    /**
     * After a successful return from order management, opens ActivityManage on the tab matching
     * FragmentOrders.currentType and closes this screen. Other request codes and results are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("mark result");
        if (requestCode == manageOrdersRequestCode && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ActivityManage.class);
            if (FragmentOrders.selectedRoleCategory == FragmentOrders.UserRole.TRAVEL.roleValue) {
                intent.putExtra("tab", "TRAVEL");
            } else {
                intent.putExtra("tab", "HOST");
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * When loading ends, the current page is shown again so it receives the fresh data.
     */
    @Override
    public void onLoading(boolean loading) {
        try {
            if (!loading && currentPage != null)
                showPage(currentPage);

        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * One progress instance per activity, created on first use, so style changes apply to the same
     * dialog.
     */
    @Override
    protected IFullScreenProgress createFullScreenProgress() {
        if (fullScreenProgress == null) {
            fullScreenProgress = new FullScreenProgress(this);
        }
        return fullScreenProgress;
    }

    /**
     * Shows a numeric password prompt that cannot be dismissed by tapping outside. The area opens
     * only when the input equals SessionManager.getDeviceId() exactly. An empty or null required
     * value never opens it.
     */
    private void askPasswordToOpenPrivateArea() {
        final EditText input = new EditText(ProgramHelper.getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setBackgroundResource(R.drawable.skin_back_input_text);
        input.setTextColor(ProgramHelper.getColor(R.color.lrp_black1));
        int padding = ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.input_text_padding);
        input.setPadding(padding, padding, padding, padding);
        Dialogs.show(this, input, ProgramHelper.getString(R.string.input_password),
                ProgramHelper.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String requiredPassword = SessionManager.getDeviceId();
                        if (!TextUtils.isEmpty(requiredPassword)) {
                            String inputText = input.getText().toString();
                            if (inputText.compareTo(requiredPassword) == 0) {
                                openPrivateArea();
                            }
                        }
                    }
                },
                ProgramHelper.getString(R.string.cancel), null
        ).setCancelable(false);
    }

    /**
     * skipReload is set so onStop does not save while the preference screen edits the same
     * ProfileUpdate. onResume clears it.
     */
    private void openPrivateArea() {
        setSkipReload(true);
        PreferenceRootSettingsIntent pref = new PreferenceRootSettingsIntent(this);
        pref.setInitiator(ActivityNavigationSettings.class.getSimpleName());
        ProfileUpdate profileUpdate = getSession();
        pref.setProfileEditor(profileUpdate);
        startActivity(pref.getIntent());
    }

    /**
     * The server client groups a session timer and a profile timer for the same profile.
     */
    @Override
    protected TimedAction createServerClient() {
        return new TimedGroup(getProfile(),
                new SessionTimer(getProfile()),
                new ProfileTimer(getProfile()));
    }

    /**
     * remote call to return the unread travel and host counts
     */
    private void fetchUnreadCounts() {

        // Reached from onResume only for a complete profile. The response is cached per user
        // before it is applied, so the next resume can show the badge from the cache before the
        // request returns.
        String signature = DisplayFormatter.buildSignature(getProfile(), "UnreadAllCountTravelHost");
        RequestParams rp = new RequestParams();
        rp.put("BundleID", My.Application.getBundleId());
        // The session parameter is added only when a non-empty session id exists.
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            rp.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonParams(rp);
        String url = AppUtils.getApiBaseUrl();
        UploadRequest uploadRequest = HttpClientManager.url(url).tag(this).
                param("signature", signature)
                .param("action", "UnreadAllCountTravelHost")
                .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .param("UserId", DisplayFormatter.getUserId(getProfile()))
                .mode(RequestMode.DEFAULT);

        uploadRequest.execute(new JsonCallback<ReadControllerBeen>(ReadControllerBeen.class) {
            @Override
            public void onSuccess(boolean success, ReadControllerBeen readControllerBeen, okhttp3.Request request, okhttp3.Response response) {
                if (response != null && response.isSuccessful() && readControllerBeen != null) {
                    String plansUnReadCount = readControllerBeen.travel_plans_count;
                    String enterspirceUnReadCount = readControllerBeen.host_plans_count;

                    // The host count is passed first, matching the order of
                    // cacheTravelHostCounts(hostCount, planCount).
                    cacheTravelHostCounts(enterspirceUnReadCount, plansUnReadCount);
                    applyCachedUnreadCounts();
                }
            }
        });
    }

    /**
     * Stores both counts with the user id as JSON in the "TPRedCount" preference, for example
     * {"userId":"42","hostCount":"3","travelCount":"0"}. A failure to build the JSON is only
     * printed.
     */
    private void cacheTravelHostCounts(String hostCount, String planCount) {
        try {
            JSONObject object = new JSONObject();
            object.put("userId", getAccountKey());
            object.put("hostCount", hostCount);
            object.put("travelCount", planCount);
            String content = object.toString();
            UiHelper.savePreferenceIn(ProgramHelper.getContext(), "TPRedCount", content, "TPRedCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the manage tab badge to the sum of the cached host and travel counts; "3" and "0" give
     * 3. A missing or empty cache, or two empty counts, gives 0. A cache written for another user
     * leaves the badge unchanged.
     */
    private void applyCachedUnreadCounts() {
        String cache = UiHelper.loadPreferenceIn(ProgramHelper.getContext(), "TPRedCount", "TPRedCount");
        if (cache == null || "".equals(cache)) {
            TabViewBinder.instance.setBadgeCount(manageTab, 0);
            return;
        }

        try {
            int number = 0;
            JSONObject userObject = new JSONObject(cache);
            if (userObject != null) {
                String cacheUserId = userObject.optString("userId");
                if (cacheUserId != null && cacheUserId.equals(getAccountKey())) {
                    String enterspirceUnReadCount = userObject.optString("hostCount");
                    String plansUnReadCount = userObject.optString("travelCount");
                    if (!TextUtils.isEmpty(enterspirceUnReadCount) || !TextUtils.isEmpty(plansUnReadCount)) {
                        // "0" and empty strings are skipped rather than parsed.
                        if (!TextUtils.isEmpty(enterspirceUnReadCount) && !enterspirceUnReadCount.equals("0")) {
                            number += Integer.parseInt(enterspirceUnReadCount);
                        }
                        if (!TextUtils.isEmpty(plansUnReadCount) && !plansUnReadCount.equals("0")) {
                            number += Integer.parseInt(plansUnReadCount);
                        }
                        if (number > 0) {
                            TabViewBinder.instance.setBadgeCount(manageTab, number);
                        } else {
                            TabViewBinder.instance.setBadgeCount(manageTab, 0);
                        }
                    } else {
                        TabViewBinder.instance.setBadgeCount(manageTab, 0);
                    }
                }
            } else {
                TabViewBinder.instance.setBadgeCount(manageTab, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * remote call to tell the server that the app is closed
     */
    private void sendCloseAppSignal() {


        // Uses the same signature, token and user id parameters as fetchUnreadCounts, with action
        // "CloseApp".
        String signature = DisplayFormatter.buildSignature(getProfile(), "CloseApp");
        RequestParams rp = new RequestParams();
        rp.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            rp.put("session", AppUtils.getSessionId(this));
        }

        HttpClientManager.getInstance().addCommonParams(rp);
        String url = AppUtils.getApiBaseUrl();
        UploadRequest uploadRequest = HttpClientManager.url(url).tag(this).
                param("signature", signature)
                .param("action", "CloseApp")
                .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .param("UserId", DisplayFormatter.getUserId(getProfile()))
                .mode(RequestMode.DEFAULT);

        uploadRequest.execute(new JsonCallback() {

            @Override
            public void onSuccess(boolean success, Object unReadCountCache, okhttp3.Request request, okhttp3.Response response) {
                if (response != null && unReadCountCache != null && "".equals(unReadCountCache)) {
                    return;
                }
            }

        });
    }

    /**
     * remote call to log the user out on the server
     */
    private void sendLogoutRequest() {

        // Uses the same parameters as the other calls, plus the push token and type "0".
        String signature = DisplayFormatter.buildSignature(getProfile(), "LoginOut");
        RequestParams rp = new RequestParams();
        rp.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            rp.put("session", AppUtils.getSessionId(this));
        }

        HttpClientManager.getInstance().addCommonParams(rp);
        String url = AppUtils.getApiBaseUrl();
        UploadRequest uploadRequest = HttpClientManager.url(url).tag(this).
                param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .param("action", "LoginOut")
                .param("signature", signature)
                .param("UserId", DisplayFormatter.getUserId(getProfile()))
                .param("PushToken", PushTokenManager.getInstance().getToken())
                .param("type", "0");

        uploadRequest.execute(new JsonCallback<LogoutBean>(LogoutBean.class) {
            @Override
            public void onSuccess(boolean success, LogoutBean logoutBean, okhttp3.Request request, okhttp3.Response response) {
                if (response != null && logoutBean != null && !"".equals(logoutBean.data)) {
                    return;
                }
            }

        });
    }

}
