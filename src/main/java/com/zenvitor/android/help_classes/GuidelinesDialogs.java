/*
 * Shows one-off community-guidelines dialogs for several situations, keyed by an integer type.
 * showIfNeeded checks bits stored in the user settings, builds the dialog through showDialogFor
 * and records the type as shown; isNotShown builds it without touching the settings. A shared
 * static field allows only one dialog at a time, and an in-memory counter per key limits how often
 * profiles that fail the detail check still get the dialog. If the dialog is dismissed without the
 * user opening the guidelines, the callback's onComplete runs.
 */
package com.zenvitor.android.help_classes;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.util.UrlUtils;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class GuidelinesDialogs {

    /**
     * Notified when a guidelines dialog is dismissed, but only if its read button was not pressed.
     */
    public interface GuidelinesCallback {
        void onComplete();
    }

    /**
     * Per-process counts of dialog attempts, keyed by the type passed to checkAndCount. Every key
     * checkAndCount uses must be present here, or unboxing the missing value throws
     * NullPointerException.
     */
    private static Map<Integer, Integer> shownCounts = new HashMap<>();

    static {
        shownCounts.put(-1, 0);
        shownCounts.put(2, 0);
        shownCounts.put(-3, 0);
        shownCounts.put(1, 0);
    }

    /**
     * The dialog currently created, or null; while it is set, no other guidelines dialog is
     * created.
     */
    private static DialogContainer dialog = null;
    /**
     * Set when the read button is pressed, so the dismiss listener can skip the callback.
     */
    private static boolean guidelinesRead;

    public static boolean showIfNeeded(final ProfileContext profile, int type, Object additional, Activity activity, final GuidelinesCallback callback) {
        return showIfNeeded(profile, false, type, additional, activity, callback);
    }

    /**
     * Returns true when nothing was shown. Without force, a type whose bits are all set in the
     * settings short-circuits before showDialogFor is called, and bits are OR-ed in only after a
     * dialog was created. Example: type 2 on settings 1 creates the dialog and stores 3. A
     * negative type such as -1 has every bit set, so storing it turns on all bits and every later
     * type reads as shown.
     */
    public static boolean showIfNeeded(final ProfileContext profile, boolean force, int type, Object additional, Activity activity, final GuidelinesCallback callback) {
        UserSettings settings = AppConfig.instance.getUserSettings();
        boolean notShown;
        // Each shown guideline type is remembered as a bit in the user settings
        if (!force && (settings.getCommunityGuidelines() & type) == type
                || !showDialogFor(profile, type, additional, activity, callback)) {
            notShown = true;
        } else {
            settings.setCommunityGuidelines(settings.getCommunityGuidelines() | type);
            notShown = false;
        }
        return notShown;
    }

    /**
     * Ignores the stored bits and does not update them; returns true when no dialog was created.
     */
    public static boolean isNotShown(ProfileContext profile, int type, Object additional, Activity activity, final GuidelinesCallback callback) {
        return !showDialogFor(profile, type, additional, activity, callback);
    }

    private static boolean showDialogFor(final ProfileContext profile, int type, Object additional, Activity activity, final GuidelinesCallback callback) {
        if (activity != null && dialog == null) {
            // Reset for each new dialog, so a press on a previous dialog does not suppress this
            // one's callback.
            guidelinesRead = false;
            switch (type) {
                case -1: {
                    // additional is cast to String and inserted into the message, so for this type
                    // it must be a String or null.
                    if (checkAndCount(profile, -1)) {
                        dialog = Dialogs.create(activity, ProgramHelper.getString(R.string.happy_chatting),
                                String.format(ProgramHelper.getString(R.string.first_chat_community), (String)additional),
                                ProgramHelper.getString(R.string.read_community_guidelines),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        guidelinesRead = true;
                                        openCommunityGuidelines(profile);
                                    }
                                },
                                null,
                                null,
                                ProgramHelper.getString(R.string.ok),
                                null);
                    }
                }
                break;
                // Type -2 shares the dialog and the counter of type 1.
                case -2:
                case 1: {
                    if (checkAndCount(profile, 1)) {
                        dialog = Dialogs.create(activity, null,
                                ProgramHelper.getString(R.string.first_profile_pictures),
                                ProgramHelper.getString(R.string.read_community_guidelines),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        guidelinesRead = true;
                                        openCommunityGuidelines(profile);
                                    }
                                },
                                null,
                                null,
                                ProgramHelper.getString(R.string.ok),
                                null);
                    }
                }
                break;
                case 2: {
                    if (checkAndCount(profile, 2)) {
                        dialog = Dialogs.create(activity, null,
                                ProgramHelper.getString(R.string.first_message_picture),
                                ProgramHelper.getString(R.string.read_community_guidelines),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        guidelinesRead = true;
                                        openCommunityGuidelines(profile);
                                    }
                                },
                                null,
                                null,
                                ProgramHelper.getString(R.string.ok),
                                null);
                    }
                }
                break;
                case -3: {
                    // Counts against the -1 key, so these attempts add to the tally of type -1.
                    if (checkAndCount(profile, -1)) {
                        dialog = Dialogs.create(activity, null,
                                ProgramHelper.getString(R.string.about_account_currently_under_review),
                                ProgramHelper.getString(R.string.read_community_guidelines),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        guidelinesRead = true;
                                        openCommunityGuidelines(profile);
                                    }
                                },
                                null,
                                null,
                                ProgramHelper.getString(R.string.ok),
                                null);
                    }
                }
                break;
            }
            if (dialog != null) {
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the field lets the next call create a new dialog.
                        GuidelinesDialogs.dialog = null;
                        if (!guidelinesRead && callback != null)
                            callback.onComplete();
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Increments the counter for type, then returns true if the profile passes the detail check or
     * the counter is at most 2. With version flag 64 set, the check requires that the profile has
     * no counter; otherwise it requires the profile to be above the threshold. Example: with null
     * details, the first two calls return true and the third returns false.
     */
    private static boolean checkAndCount(ProfileContext profile, int type) {
        ProfileDetails details = profile.getDetails();
        shownCounts.put(type, shownCounts.get(type) + 1);
        return ((details != null &&
                (VersionInfoHandler.instance.hasFlag(64) ? !ProfileHelper.hasCounter(details) : ProfileHelper.isAboveThreshold(details))) ||
                shownCounts.get(type) <= 2);
    }

    /**
     * Opens the community guidelines page with profile parameters added and returns the result of
     * openUrl.
     */
    public static boolean openCommunityGuidelines(ProfileContext profile) {
        return AppInfoHelpers.DeviceHelper.openUrl(ProgramHelper.getContext(), UrlUtils.addProfileParams(profile, "http://community.example/community-guidelines/"));
    }
}
