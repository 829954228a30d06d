/*
 * Prompts users whose profile completion state is not 1 to finish their profile. The prompt sends
 * them to the full registration screen unless the program controller's handleFullRegistration
 * returns true. The two tracked prompts share the profileDialog field, so at most one of them
 * exists at a time, and a dismiss clears it. Button choices are logged to analytics with an action
 * and a source name. promptCompleteProfileFully depends on a source set earlier through setSource
 * and resets it to 0 on dismiss, while createCompleteProfileDialog hands an untracked dialog back
 * to the caller.
 */
package com.zenvitor.android.help_classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class ProfileCompletionDialogs {
    /**
     * Set by setSource before promptCompleteProfileFully. A value of 0 makes that method do
     * nothing; 1 is logged as "Registration" and any other non-zero value as "Login".
     */
    private static int source = 0;
    /**
     * Dialog currently created by either tracked prompt, or null; while it is set, neither prompt
     * creates another.
     */
    private static DialogContainer profileDialog = null;
    
    public static void setSource(int value) {
        source = value;
    }

    /**
     * Returns true when a dialog was created. Returns false when one already exists, the activity
     * or details are null, or the profile is already at completion state 1.
     */
    public static boolean promptCompleteProfile(Activity activity, ProfileContext profileContext, int source) {
        return showCompleteProfileDialog(activity, profileContext, source, null);
    }

    /**
     * The source parameter hides the static field and is passed to sourceName for analytics. The
     * optional dismiss callback runs after the field is cleared.
     */
    private static boolean showCompleteProfileDialog(final Activity activity, final ProfileContext profileContext,
                                                     final int source, DialogInterface.OnDismissListener callback) {
        boolean shown = false;
        ProfileDetails details = profileContext.getDetails();
        if (profileDialog == null &&
                activity != null &&
                details != null &&
                details.getCompletionState() != 1) {
            profileDialog = Dialogs.create(activity, null,
                    ProgramHelper.getString(R.string.you_must_complete_your_profile_before_access_feature),
                    ProgramHelper.getString(R.string.complete_profile),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When handleFullRegistration(true) returns true, nothing is logged
                            // and no activity is started from here.
                            if (!ProgramHelper.getProgramController().handleFullRegistration(true)) {
                                Map<String, String> params = new HashMap<>();
                                params.put("Action", "Complete Profile");
                                params.put("Source", sourceName(source));
                                AnalyticsTracker.logEventWithParams("Call Full Profile Fill", params);
                                activity.startActivity(new Intent(activity, ActivityRegistrationFull.class));
                            }
                        }
                    },
                    null,
                    null,
                    ProgramHelper.getString(R.string.do_later),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Action", "Do Later");
                            params.put("Source", sourceName(source));
                            AnalyticsTracker.logEventWithParams("Call Full Profile Fill", params);
                        }
                    }
            );
            profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Cleared before the callback runs, so the callback can open a new prompt.
                    profileDialog = null;
                    if (callback != null)
                        callback.onDismiss(dialog);
                }
            });
            shown = true;
        }
        return shown;
    }

    /**
     * Builds a dialog from a ProfileView without the single-dialog guard, dismiss listener or
     * analytics. Returns null when the activity or view is null or the view is at completion state
     * 1.
     */
    public static DialogContainer createCompleteProfileDialog(final Activity activity, final ProfileView profileView) {
        return activity != null &&
                profileView != null &&
                profileView.getCompletionState() != 1 ?
                Dialogs.create(activity, null,
                        ProgramHelper.getString(R.string.you_must_complete_your_profile_before_access_feature),
                        ProgramHelper.getString(R.string.complete_profile),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!ProgramHelper.getProgramController().handleFullRegistration(true))
                                    activity.startActivity(new Intent(activity, ActivityRegistrationFull.class));
                            }
                        },
                        null,
                        null,
                        ProgramHelper.getString(R.string.do_later),
                        null) : null;
    }

    public static boolean promptCompleteProfileFully(final Activity activity, final ProfileContext profileContext) {
        boolean shown = false;
        ProfileDetails details = profileContext.getDetails();
        // Requires a non-zero source in addition to the checks made by showCompleteProfileDialog.
        if (source != 0 && profileDialog == null &&
                activity != null &&
                details != null &&
                details.getCompletionState() != 1) {
            profileDialog = Dialogs.create(activity, null,
                    ProgramHelper.getString(R.string.you_must_complete_your_profile_before_access_fully),
                    ProgramHelper.getString(R.string.complete_profile),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!ProgramHelper.getProgramController().handleFullRegistration(true)) {
                                Map<String, String> params = new HashMap<>();
                                params.put("Action", "Complete Profile");
                                // Reads the static source when the button is clicked, not when the
                                // dialog was created.
                                params.put("Source", source == 1 ? "Registration" : "Login");
                                AnalyticsTracker.logEventWithParams("Call Full Profile Fill", params);
                                activity.startActivity(new Intent(activity, ActivityRegistrationFull.class));
                            }
                        }
                    },
                    null,
                    null,
                    ProgramHelper.getString(R.string.do_later),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Action", "Do Later");
                            params.put("Source", source == 1 ? "Registration" : "Login");
                            AnalyticsTracker.logEventWithParams("Call Full Profile Fill", params);
                        }
                    }
            );
            profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Resetting source means the full prompt appears at most once per setSource
                    // call.
                    source = 0;
                    profileDialog = null;
                }
            });
            shown = true;
        }
        return shown;
    }
    
    /**
     * Maps analytics source codes 1 to 5 to names; any other value gives an empty string.
     */
    private static String sourceName(int source) {
        String name = "";
        switch (source) {
            case 1:
                name = "Chat";
                break;
            case 2:
                name = "Play";
                break;
            case 3:
                name = "Settings";
                break;
            case 4:
                name = "Report User";
                break;
            case 5:
                name = "Audio Pack";
                break;
        }
        
        return name;
    }
}
