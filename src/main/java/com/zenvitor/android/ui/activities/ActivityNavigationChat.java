/*
 * Hosts the chat tab of the navigation and swaps its sections (free chats, find pals, new pals,
 * favorites, trash) in one content frame, each fragment tagged with its section name. onResume
 * shows the section kept in the static currentSection, registers listeners that keep the moments,
 * chats and settings badges current, and onPause removes them again. Fragments report user actions
 * through onEvent, which either switches section or opens a profile activity; the find-pals
 * preview returns its result to onActivityResult. The static createRestrictionDialog decides
 * whether the user may message a given profile and returns a dialog only when blocked.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.interfaces.IFragmentSearch;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.FlagChecker;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LaunchRouter;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProfileFlags;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TabViewBinder;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.messages.ProductItem;
import com.zenvitor.android.module.moments.counters.MomentChangeNotifier;
import com.zenvitor.android.module.moments.counters.MomentListener;
import com.zenvitor.android.servers.central.ProductListListener;
import com.zenvitor.android.servers.central.UserStatus;
import com.zenvitor.android.servers.chat.AboutTexts;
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
import com.zenvitor.chat.state.ChatItem;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IntArrays;
import com.zenvitor.travel.android.R;

import java.util.List;

import org.json.JSONObject;

public class ActivityNavigationChat extends ActivityNavigationMenu implements View.OnClickListener, IEventListener {

    /**
     * Each constant's toString() is used as the fragment tag in the fragment manager, so renaming
     * a constant changes which existing fragment is found.
     */
    public static enum ChatSection {
        FREE_CHATS,
        FIND_PALS,
        MOMENTS_CHAT,
        MOMENTS_ALL_CHATS,
        MOMENTS_EVENTS,
        NEW_PALS,
        FAVORITES,
        TRASH
    }

    /**
     * Because currentSection is static it outlives this activity; calling this makes the next
     * onResume open FREE_CHATS instead of the last section shown.
     */
    public static void resetSection() {
        currentSection = DEFAULT_SECTION;
    }

    private static final ChatSection DEFAULT_SECTION = ChatSection.FREE_CHATS;

    //used for showing section after starting activity
    public static ChatSection currentSection = DEFAULT_SECTION;
    /**
     * Built in redirectToSplashIfNeeded and handed out by createFullScreenProgress, so it is null
     * until that method has run.
     */
    private IFullScreenProgress fullScreenProgress;
    /**
     * Refreshes the moments tab badge whenever a tracked moment type changes; added in onResume
     * and removed in onPause with the same type set.
     */
    private final MomentListener momentsListener = new MomentListener() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateMomentsBadge();
        }
    };

    private final ProductListListener centralListener = new ProductListListener() {
        @Override
        public void onProductsLoaded(List<ProductItem> products) {
        }
    };

    /**
     * Recounts the chat badge on each refresh; registered for ids 0 and 4 in onResume and removed
     * with the same ids in onPause.
     */
    private final ConnectStateListener serverListener = new ChatSessionRefresher() {
        @Override
        public void onRefresh() {
            refreshChatsBadge();
        }
    };

    /**
     * On any profile change the settings badge is recomputed from the current profile's missing
     * flags rather than from the received list.
     */
    private ReceiverProfile profileReceiver = new ReceiverProfile() {
        @Override
        public void onProfilesChanged(List<ProfileView> profiles) {
            updateSettingsBadge(ProfileFlags.countMissing(getProfile()));
        }
    };

    /**
     * Returns right after super if the base class is already finishing, so no layout is set in
     * that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;

        setContentView(R.layout.activity_navigation_chat);

        final Bundle extras = getIntent().getExtras();
        // An intent opened from a notification clears every connection state before the UI is
        // built.
        if (extras != null && extras.getBoolean("launchFromNotify", false))
            ControlConnectionState.resetAll();

        redirectToSplashIfNeeded();
        updateTabs(this, EntityTypes.MainTab.CHAT);
    }

    @Override
    protected void redirectToSplashIfNeeded() {
        super.redirectToSplashIfNeeded();
        // Created after the base redirect check, which is why createFullScreenProgress can return
        // this field.
        fullScreenProgress = new FullScreenProgress(this);
    }

    private void updateMomentsBadge() {
        // The badge shows the count of moments of the tracked types only, the same types the
        // listener watches.
        TabViewBinder.instance.setBadgeCount(momentsTab, getMoments().getCount(MomentChangeNotifier.TRACKED_TYPES));
    }

    private void refreshChatsBadge() {
        // The count is taken from the profile's socket server over the ids in IntArrays.VALUES.
        TabViewBinder.instance.setBadgeCount(chatTab, getProfile().getSocketServer().countItems(IntArrays.VALUES));
    }

    private void updateSettingsBadge(int cnt) {
        TabViewBinder.instance.setBadgeCount(settingsTab, cnt);
    }

    /**
     * Each resume reattaches the section fragment, updates all three badges immediately so they do
     * not wait for the first listener callback, and then handles intent instructions.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showSection(currentSection);

        int missingFlags = ProfileFlags.countMissing(getProfile());
        updateSettingsBadge(missingFlags);
        // The profile receiver is registered only while at least one profile flag is missing; with
        // zero missing the badge cannot change from this source.
        if (missingFlags > 0)
            LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());

        getMoments().addListener(momentsListener, MomentChangeNotifier.TRACKED_TYPES);
        // These two ids must match the ones passed to removeListener in onPause.
        getServerApi().addListener(serverListener, new int[]{0, 4});
        getProfile().getCentralServer().addListener(centralListener);

        refreshChatsBadge();
        updateMomentsBadge();

        // The complete-profile prompt is shown only when the launch router did not act on the
        // intent, so the two never compete on one resume.
        if (!LaunchRouter.handleIntentInstructions(this, getProfile(), getIntent()))
            ProfileCompletionDialogs.promptCompleteProfileFully(this, getProfile());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
        getMoments().removeListener(momentsListener, MomentChangeNotifier.TRACKED_TYPES);
        getServerApi().removeListener(serverListener, 0, 4);
        getProfile().getCentralServer().removeListener(centralListener);
    }

    @Override
    public void startServerClient() {
        super.startServerClient();
    }

    /**
     * Back is first offered to the current section fragment; if it consumes the key nothing else
     * happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Fragment f = getCurrentFragment();
            final boolean isHandled = f != null && f instanceof IFragmentBase && ((IFragmentBase) f).onKeyEvent(keyCode, event);
            if (isHandled)
                return true;
            // From the default section back leaves through the moments tab, whose click starts
            // that activity and finishes this one; from any other section it returns to
            // FREE_CHATS.
            if (currentSection == DEFAULT_SECTION)
                momentsTab.performClick();
            else
                showSection(DEFAULT_SECTION);
        }

        return false;
    }

    /**
     * Looks the fragment up by the current section's tag; returns null if no section is recorded
     * or nothing with that tag is attached.
     */
    private Fragment getCurrentFragment() {
        return currentSection != null ? getSupportFragmentManager().findFragmentByTag(currentSection.toString()) : null;
    }

    /**
     * Every tab other than chat starts its own activity and finishes this one, so only one
     * navigation activity stays on the stack.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == chatTab.getId()) {
            handleChatTabClick();
        } else if (v.getId() == momentsTab.getId()) {
            startActivity(new Intent(this, ActivityNavigationMoments.class));
            finish();
        } else if (v.getId() == manageTab.getId()) {
            startActivity(new Intent(this, ActivityManage.class));
            finish();
        } else if (v.getId() == settingsTab.getId()) {
            startActivity(new Intent(this, ActivityNavigationSettings.class));
            finish();
        }
    }

    /**
     * A second tap on the chat tab navigates only when the current fragment is not searchable or
     * does not support search at all; a searchable IFragmentSearch fragment leaves the tap without
     * effect.
     */
    private void handleChatTabClick() {
        final Fragment f = getCurrentFragment();
        boolean excludeLogic;
        if (f instanceof IFragmentSearch)
            excludeLogic = !((IFragmentSearch) f).isSearchable();
        else
            excludeLogic = true;

        // Example: on TRASH the tap shows FREE_CHATS; already on FREE_CHATS it scrolls that list
        // back to its selection instead of reloading it.
        if (excludeLogic) {
            if (currentSection != ChatSection.FREE_CHATS)
                showSection(ChatSection.FREE_CHATS);
            else {
                final Fragment fr = getSupportFragmentManager().findFragmentByTag(ChatSection.FREE_CHATS.toString());
                if (fr != null)
                    ((FragmentChatV2) fr).scrollToSelection();
            }
        }
    }

    private void showSection(ChatSection section) {
        final FragmentManager fragManager = getSupportFragmentManager();
        // An existing fragment with the section's tag is reused; createFragment runs only when
        // none is found.
        Fragment fragmentNew = fragManager.findFragmentByTag(section.toString());
        final Fragment fragmentCurrent = currentSection != null ? fragManager.findFragmentByTag(currentSection.toString()) : null;

        //creating fragment
        if (fragmentNew == null) fragmentNew = createFragment(section);

        // The session is set on every show, for reused fragments too; the event listener then
        // moves from the outgoing fragment to the incoming one so only the visible section reports
        // to onEvent.
        if (fragmentNew instanceof HPFragment) {
            ((HPFragment) fragmentNew).setSession(getAccount());
        }

        //clear old fragment listener
        if (fragmentCurrent != null && fragmentCurrent instanceof IFragmentBaseExtended)
            ((IFragmentBaseExtended) fragmentCurrent).setEventListener(null);

        //set new fragment listener
        if (fragmentNew instanceof IFragmentBaseExtended)
            ((IFragmentBaseExtended) fragmentNew).setEventListener(this);

        final FragmentTransaction fragTransaction = fragManager.beginTransaction();
        // replace() removes whatever is in content_frame and adds the new fragment under the
        // section tag, which is how later tag lookups find it.
        fragTransaction.replace(R.id.content_frame, fragmentNew, section.toString());
        fragTransaction.show(fragmentNew);
        fragTransaction.commit();

        // Recorded after commit so the next call still sees the previous section as the outgoing
        // one.
        currentSection = section;
    }

    /**
     * Maps a section to a new fragment instance; sections without a case here leave fr as null.
     */
    private Fragment createFragment(ChatSection section) {
        HPFragment fr = null;
        switch (section) {
            case FREE_CHATS:
                fr = new FragmentChatV2();
                break;
            case FIND_PALS:
                fr = new FragmentFindPalsV2();
                break;
            case NEW_PALS:
                fr = new FragmentNewPals();
                break;
            case TRASH:
                fr = new FragmentTrash();
                break;
            case FAVORITES:
                fr = new FragmentFavorites();
                break;
        }
        return fr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Request code 31 is the one passed by onEvent when a find-pals preview is started, so
            // this branch only serves that flow.
            if (requestCode == 31) {
                try {
                    final Fragment fragment = getCurrentFragment();
                    if (fragment instanceof FragmentFindPalsV2) {
                        // Both extras must be non-empty before anything is parsed; otherwise the
                        // result is dropped silently.
                        final String userId = data.getStringExtra("UserId");
                        final String status = data.getStringExtra("DynamicData");
                        if (!StringHelper.isEmpty(userId) && !StringHelper.isEmpty(status)) {
                            // DynamicData is parsed as a JSON object into a UserStatus, and the
                            // find-pals fragment updates that user in place.
                            final UserStatus userStatus = new UserStatus(new JSONObject(status));
                            ((FragmentFindPalsV2) fragment).applyPalUpdate(userId, userStatus);
                        }
                    }
                }
                catch (Exception ex) {
                    // A missing data intent or malformed JSON ends up here and is only logged,
                    // leaving the list unchanged.
                    AppLogger.logUntaggedError(ex);
                }
            }
        }
    }

    /**
     * Routes fragment events by sender type and event code; codes mean different things per
     * sender, so the same number can trigger different actions.
     */
    @Override
    public void onEvent(Object sender, int event, Object param1) {
        if (sender instanceof FragmentChatV2) {
            if (event == 0 || event == 2) {
                // In every branch that calls checkAvailable(true), the action goes ahead only when
                // it returns false.
                if (!ProgramHelper.getProgramController().checkAvailable(true)) {
                    // Events 0 and 2 from the chat list pass their code, a search text and an
                    // auto-open flag through static fields that FragmentFindPalsV2 reads when it
                    // is shown.
                    FragmentFindPalsV2.entrySource = event;
                    FragmentFindPalsV2.autoOpenFilter = true;
                    FragmentFindPalsV2.pendingSearchText = (String) param1;
                    showSection(ChatSection.FIND_PALS);
                }
            } else if (event == 1) {
                final ProfileView pv = (ProfileView) param1;
                // A profile with flag 64 opens the preview; any other profile opens the full
                // profile screen by user id, but only offline or when clearUser returns true,
                // otherwise a short offline-mode toast is shown.
                if (ProfileHelper.hasFlags((ProfileAccessor) pv, 64)) {
                    final Intent intent = new Intent(this, ActivityPreviewProfile.class);
                    intent.putExtra("Tag", ActivityNavigationChat.class.getSimpleName());
                    intent.putExtra("User", param1.toString());
                    startActivity(intent);
                } else {
                    if(!ProgramHelper.getProgramController().isOnline() || LocalDataStore.clearUser(ProgramHelper.getContext(), pv.getUserId())) {
                        final Intent intent = new Intent(this, ActivityProfileFromAvartar.class);
                        intent.putExtra("Tag", ActivityNavigationChat.class.getSimpleName());
                        intent.putExtra("user_id", pv.getUserId());
                        startActivity(intent);
                    }else{
                        Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (event == 3) {
                // Events 3 to 6 switch to new pals, free chats, trash and favorites respectively.
                showSection(ChatSection.NEW_PALS);
            } else if (event == 4) {
                showSection(ChatSection.FREE_CHATS);
            } else if (event == 5) {
                showSection(ChatSection.TRASH);
            } else if (event == 6) {
                showSection(ChatSection.FAVORITES);
            }
        } else if (sender instanceof FragmentFindPalsV2) {
            if (event == 0) {
                showSection(ChatSection.FREE_CHATS);
            } else if (event == 1) {
                // param1 here is a Pair whose first element is the ProfileView to preview.
                if (!ProgramHelper.getProgramController().checkAvailable(true)) {
                    final Pair pf = (Pair) param1;
                    final Intent intent = new Intent(this, ActivityPreviewProfile.class);
                    intent.putExtra("Tag", FragmentFindPalsV2.class.getSimpleName());
                    intent.putExtra("User", ((ProfileView) pf.first).toString());
                    // Started for result with code 31 so onActivityResult can push the returned
                    // status back into the find-pals list.
                    startActivityForResult(intent, 31);
                }
            }
        } else if (sender instanceof FragmentFavorites) {
            if (event == 0) {
                showSection(ChatSection.FREE_CHATS);
            } else if (event == 1) {
                if (!ProgramHelper.getProgramController().checkAvailable(true)) {
                    final Intent intent = new Intent(this, ActivityPreviewProfile.class);
                    intent.putExtra("Tag", ActivityNavigationChat.class.getSimpleName());
                    intent.putExtra("User", param1.toString());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The server client is a group combining a session timer and a profile timer, all bound to the
     * current profile.
     */
    @Override
    protected TimedAction createServerClient() {
        return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
    }

    @Override
    protected IFullScreenProgress createFullScreenProgress() {
        return fullScreenProgress;
    }

    /**
     * Returns null when messaging pv is allowed, otherwise an OK-only dialog with the reason;
     * callers must test for null before showing it.
     */
    public static DialogContainer createRestrictionDialog(Activity activity, ProfileContext context, ProfileView pv, int chatType){
        boolean bAllowSendingMessages = true;
        String message = "";
        // System ids skip every check, so messaging them is always allowed.
        if (!AboutTexts.isSystemId(pv.getUserId())) {
            try {
                ProfileView myProfile = context.getDetails();
                // With no own profile details none of the checks run and sending stays allowed.
                if (myProfile != null) {
                    final FlagChecker flags = myProfile.getFlagChecker();
                    // Flag 2 blocks outright; otherwise flag 4, or five or more chats of this type
                    // counted by countRestrictedChats, blocks only when no counter is present
                    // (VersionInfoHandler flag 64 set) or the profile is not trusted (flag not
                    // set).
                    if (flags.check(2)) {
                        bAllowSendingMessages = false;
                        message = ProgramHelper.getString(R.string.action_restricted);
                    } else if (flags.check(4) || countRestrictedChats(context, myProfile.getUserId(), chatType) >= 5) {
                        if (VersionInfoHandler.instance.hasFlag(64)) {
                            if (!ProfileHelper.hasCounter(myProfile)) {
                                bAllowSendingMessages = false;
                                message = ProgramHelper.getString(R.string.action_restricted_verify_hide_chat);
                            }
                        } else if (!ProfileHelper.isTrusted(myProfile)) {
                            bAllowSendingMessages = false;
                            message = ProgramHelper.getString(R.string.action_restricted_ts_verify_hide_chat);
                        }
                    }

                    // a profile below the score threshold may not open chats with profiles above it
                    if (bAllowSendingMessages && VersionInfoHandler.instance.hasMask(16) && !VersionInfoHandler.instance.hasFlag(64)) {
                        // Example: with minTS 50, own score 30 and theirs 60, sending is blocked;
                        // with theirs 40 it stays allowed.
                        final int minTS = ProgramHelper.getProgramController().getSession().getValues().getTsGood();
                        if (ProfileHelper.computeScore(myProfile) < minTS && ProfileHelper.computeScore(pv) >= minTS) {
                            bAllowSendingMessages = false;
                            message = ProgramHelper.getString(R.string.you_can_only_chat_with_others_who_have_a_low_ts_increase_ts);
                        }
                    }
                }

                // A block is lifted again when pv has flag 64 or a room of this chat type with pv
                // already exists.
                if (!bAllowSendingMessages) {
                    if (ProfileHelper.hasFlags((ProfileAccessor) pv, 64))
                        bAllowSendingMessages = true;
                    else if (context.getSettings().getChatStore().findRoomsByUserAndState(pv.getUserId(), chatType).size() > 0)
                        bAllowSendingMessages = true;
                }
            } catch (Exception e) {
                // An exception keeps whatever allow state was reached before it, so a failure
                // after a block still returns the dialog.
                AppLogger.logUntaggedError(e);
            }
        }
        DialogContainer dialog = null;
        if (!bAllowSendingMessages) {
            dialog = Dialogs.createDialog(activity,
                    ProgramHelper.getString(R.string.action_restricted)
                    , message
                    , ProgramHelper.getString(R.string.ok)
                    , null
                    , null
                    , null
                    , null
                    , null);
        }

        return dialog;
    }

    /**
     * Counts rooms of the given type that hold more than one item and none whose label is a system
     * id; rooms with a null or single-item map are never counted.
     */
    private static int countRestrictedChats(ProfileContext context, String ourId, int chatType){
        int count = 0;
        final List<ChatRoom> lst = context.getSettings().getChatStore().listChats(ourId);
        for(ChatRoom room : lst){
            if(room.getType() == chatType) {
                final SparseArray<ChatItem> items = room.getItemMap();
                if(items != null && items .size() > 1) {
                    boolean bHaveIds = false;
                    for (int x = 0; x < items.size(); x++) {
                        // One system-id item is enough to exclude the room, so the scan stops at
                        // the first match.
                        if (AboutTexts.isSystemId(items.valueAt(x).label)) {
                            bHaveIds = true;
                            break;
                        }
                    }

                    // Example: three rooms of this type with 3, 1 and 4 items, the last containing
                    // a system-id label, give a count of 1.
                    if(!bHaveIds)
                        count++;
                }
            }
        }
        return count;
    }
}
