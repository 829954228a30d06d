/*
 * Puts FragmentMomentsTabs into content_frame under the name of MomentsTab.MOMENTS, adding it only
 * when the fragment manager does not already hold one, and answers its callbacks. A chosen filter
 * opens ActivityMomentsDetails, the notice opens the notice screen, and the create button opens
 * ActivityMomentsCreate once MomentsDialogs finds no block. Until getSyncManager creates the
 * phrase module, onResume and onPause leave media alone. Key presses reach the tagged fragment
 * first. MomentsDialogs holds static restriction checks and a last-post time kept in memory for
 * the whole process.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.controllers.MomentCardController;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.FlagChecker;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.LocalPhrasesModule;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.intents.MomentsNoticeIntent;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.ui.fragments.FragmentMomentsTabs;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

/**
 * Moments tab of the bottom navigation: hosts FragmentMomentsTabs, opens the notice screen and the
 * composer, and holds the phrase module that the feed's cards share (getSyncManager).
 */
public class ActivityNavigationMoments extends ActivityNavigationMenu implements View.OnClickListener, FragmentMomentsTabs.MomentsTabsListener {

    /**
     * The constant's name, through toString, is the fragment tag; value 0 is carried but plays no
     * part in the tag.
     */
    public static enum MomentsTab {
        MOMENTS(0);

        private final int value;

        private MomentsTab(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private LocalPhrasesModule syncManager;
    private DialogContainer dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base onCreate has put the activity into finishing, the layout, tabs and
        // fragment setup are skipped.
        if (isFinishing()) return;

        setContentView(R.layout.activity_navigation_moments);
        redirectToSplashIfNeeded();
        updateTabs(this, EntityTypes.MainTab.MOMENTS);

        FragmentManager fragManager = getSupportFragmentManager();
        String tag = MomentsTab.MOMENTS.toString();
        Fragment fragment = fragManager.findFragmentByTag(tag);
        // When the manager already holds a fragment under the tag, it is kept as it is and
        // setSession is not called on it again.
        if (fragment == null) {
            HPFragment tabs = new FragmentMomentsTabs();
            tabs.setSession(getAccount());
            fragManager.beginTransaction().replace(R.id.content_frame, tabs, tag).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) return;
        // syncManager stays null until a card asks for it, so resume and pause do nothing with
        // media before then.
        if (syncManager != null)
            syncManager.pauseMedia();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (syncManager != null)
            syncManager.restartMedia();
    }

    /**
     * Built once, on first use, and shared by every card of the feed.
     */
    public LocalPhrasesModule getSyncManager() {
        // The new module is paused at once, as onResume does to an existing one; later calls
        // return this same instance.
        if (syncManager == null) {
            syncManager = new LocalPhrasesModule(getProfile(), true, "-1000");
            syncManager.pauseMedia();
        }
        return syncManager;
    }

    @Override
    protected TimedAction createServerClient() {
        return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MomentsTab.MOMENTS.toString());
        // The fragment consumes the key when its onKeyEvent returns true; otherwise, including
        // when no tabs fragment is found under the tag, the activity's default handling runs.
        if (fragment instanceof IFragmentBase && ((IFragmentBase) fragment).onKeyEvent(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Each other tab starts its activity and finishes this one, so this screen is not left
        // beneath the new one.
        if (v.getId() == chatTab.getId()) {
            startActivity(new Intent(this, ActivityNavigationChat.class));
            finish();
        } else if (v.getId() == manageTab.getId()) {
            startActivity(new Intent(this, ActivityManage.class));
            finish();
        } else if (v.getId() == settingsTab.getId()) {
            startActivity(new Intent(this, ActivityNavigationSettings.class));
            finish();
        }
    }

    @Override
    public void onTabsStateChanged(MomentCardController controller, View createView, View filterView) {
    }

    @Override
    public void onFilterSelected(String key, FeedType feedType) {
        Intent intent = new Intent(this, ActivityMomentsDetails.class);
        ActivityMomentsDetails.putMomentWithSource(intent, key, feedType);
        startActivity(intent);
    }

    @Override
    public void onClickCreateMoment(View v) {
        // The composer opens only when no dialog is open and posting is not blocked.
        if (dialog != null)
            return;
        // A non-null result is a dialog that is already showing; it is kept in the field, so
        // further taps return early until it is dismissed.
        dialog = MomentsDialogs.createMomentBlockDialog(this, getAccountInfo());
        if (dialog != null) {
            // Dismissal clears the field, letting the next tap run the check again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    dialog = null;
                }
            });
            return;
        }
        Intent intent = new Intent(this, ActivityMomentsCreate.class);
        // The scale-up starts at the tapped view's origin with zero size, so the composer grows
        // out of the create button.
        ActivityOptionsCompat opt = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, 0, 0);
        startActivity(intent, opt.toBundle());
    }

    @Override
    public void onNoticeClicked() {
        startActivity(new MomentsNoticeIntent(this).getIntent());
    }

    /**
     * Restriction checks of the moments screens. Each dialog method returns null when the action is
     * allowed, and otherwise a dialog that is already shown.
     */
    public static class MomentsDialogs {
        /** Posts less than this far apart count as too frequent. */
        private static final long POST_INTERVAL_MS = 60 * 1000L;
        /**
         * Zero means no post recorded yet, so the first post of a process never counts as too
         * frequent.
         */
        private static long lastPostTime;

        private static DialogContainer showRestriction(Activity activity, String message) {
            // The dialog has the restricted title, the given message and a single OK button; every
            // other slot is null.
            return Dialogs.createDialog(activity,
                    ProgramHelper.getString(R.string.action_restricted)
                    , message
                    , ProgramHelper.getString(R.string.ok)
                    , null
                    , null
                    , null
                    , null
                    , null);
        }

        /** Shown when the user may follow no more profiles. */
        public static DialogContainer followLimitDialog(Activity activity) {
            return showRestriction(activity, ProgramHelper.getString(R.string.you_have_maximum_followings_count));
        }

        /**
         * Posting and commenting follow the profile's sending restriction: flag 8 blocks, flag 16
         * blocks users who are not verified.
         */
        public static DialogContainer getPostRestrictionDialog(Activity activity, ProfileView profile) {
            // A null profile counts as allowed, with no dialog.
            if (profile == null)
                return null;
            String message = null;
            FlagChecker flags = profile.getRestrictions();
            // Flag 8 is checked first: a profile with both 8 and 16 gets the plain blocked
            // message.
            if (flags.check(8)) {
                message = ProgramHelper.getString(R.string.action_restricted_send_messages);
            } else if (flags.check(16)) {
                // The app-wide flag 64 from VersionInfoHandler picks the verification test: with
                // it the profile must pass hasCounter, without it isAboveThreshold. Example:
                // profile flag 16 set, app flag 64 set and hasCounter false gives the verify
                // message; hasCounter true gives no dialog.
                if (VersionInfoHandler.instance.hasFlag(64)) {
                    if (!ProfileHelper.hasCounter(profile))
                        message = ProgramHelper.getString(R.string.action_restricted_verify_send_messages);
                } else if (!ProfileHelper.isAboveThreshold(profile)) {
                    message = ProgramHelper.getString(R.string.action_restricted_ts_verify_send_messages);
                }
            }
            return message == null ? null : showRestriction(activity, message);
        }

        public static DialogContainer getPostRestrictionDialog(Activity activity, ProfileContext profile) {
            // The context overload checks the profile details the context holds; a null context
            // counts as allowed.
            return profile == null ? null : getPostRestrictionDialog(activity, profile.getDetails());
        }

        /**
         * Photos follow the profile's photo restriction: flag 32 blocks, flag 64 blocks users who
         * are not verified.
         */
        public static DialogContainer getSendPhotosRestrictionDialog(Activity activity, ProfileView author) {
            if (author == null)
                return null;
            String message = null;
            FlagChecker flags = author.getRestrictions();
            // Same order as the post check: 32 beats 64. Here the profile's flag 64 is a separate
            // bit from the app-wide flag 64 tested below, which again picks hasCounter or
            // isAboveThreshold.
            if (flags.check(32)) {
                message = ProgramHelper.getString(R.string.action_restricted_send_photos);
            } else if (flags.check(64)) {
                if (VersionInfoHandler.instance.hasFlag(64)) {
                    if (!ProfileHelper.hasCounter(author))
                        message = ProgramHelper.getString(R.string.action_restricted_verify_send_photos);
                } else if (!ProfileHelper.isAboveThreshold(author)) {
                    message = ProgramHelper.getString(R.string.action_restricted_ts_verify_send_photos);
                }
            }
            return message == null ? null : showRestriction(activity, message);
        }

        /** A restricted profile may not create moments. */
        public static DialogContainer createMomentBlockDialog(Activity activity, ProfileView profile) {
            // Only isRestricted decides here; the restriction flags used by the post and photo
            // checks are not consulted.
            if (profile == null || !profile.isRestricted())
                return null;
            return showRestriction(activity, ProgramHelper.getString(R.string.action_restricted));
        }

        public static DialogContainer createMomentBlockDialog(Activity activity, ProfileContext profile) {
            return profile == null ? null : createMomentBlockDialog(activity, profile.getDetails());
        }

        public static DialogContainer createMomentBlockDialogSilent(Activity activity, ProfileContext profile) {
            return createMomentBlockDialog(activity, profile);
        }

        /**
         * Records a post now and tells whether it came less than POST_INTERVAL_MS after the one
         * before.
         */
        public static synchronized boolean recordPostAndCheckFrequency() {
            long now = System.currentTimeMillis();
            // Example: posts at 1000 ms and 30000 ms are 29 s apart, under 60 s, so the second
            // call returns true; a third at 100000 ms is 70 s after the second and returns false.
            // The time is recorded even when a post counts as too frequent, and a clock set back
            // gives a negative gap, which also counts as too frequent.
            boolean tooFrequent = lastPostTime > 0 && now - lastPostTime < POST_INTERVAL_MS;
            lastPostTime = now;
            return tooFrequent;
        }

        /** Server rule 4096: the location feature needs a newer build, so the ALL feed is held back. */
        public static boolean isPublishAllowed() {
            return VersionInfoHandler.instance.hasFlag(4096);
        }
    }
}
