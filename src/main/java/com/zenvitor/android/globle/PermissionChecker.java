/*
 * Decides whether the signed-in user may publish, invite or request hosting, and whether the
 * profile is complete or highly trusted. Each check reads the session profile from
 * SessionManager.getApi(), parses its JSON into PublicBaseProfile, and tests restriction values
 * and the ProfileHelper trust score. The tests run in a fixed order where the first match wins,
 * and some outcomes also show a toast or a dialog. computeAccessLevel works only on its arguments,
 * and isFastDoubleClick shares one timestamp among all callers.
 */
package com.zenvitor.android.globle;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.entities.profile.FlagChecker;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileFlags;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.PublicBaseProfile;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

public class PermissionChecker {

    /**
     * Missing details or empty profile JSON give false. Otherwise the checks run in order: the
     * 1024 check grants silently, and the 536870913 check grants with a toast. If the 33554432
     * check fails, the trust score decides; if it passes, the method falls through to false.
     * getApi() is dereferenced without a null test, so a session must exist.
     */
    public static boolean checkPublishAllowed() {
        boolean allowed = false;
        ProfileContainer profileContainer = SessionManager.getApi();
        ProfileDetails details = profileContainer.getDetails();
        if (details != null) {
            String json = details.getProfileJson();
            if (json != null && !"".equals(json)) {
                PublicBaseProfile profile = PublicBaseProfile.fromJson(json);
                ProfileFlags flags = profile.getRestrictions();
                if (flags.check(1024)) {
                    allowed = true;
                    return allowed;
                } else if (flags.check(536870913)) {
                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.you_are_allowed), Toast.LENGTH_SHORT).show();
                    allowed = true;
                    return allowed;
                } else if (!flags.check(33554432)) {
                    // A score of 3 or more returns false; below 3 returns true after a long toast.
                    // For example, a score of 2 gives true.
                    if (ProfileHelper.computeScore(details) >= 3) {
                        allowed = false;
                        return allowed;
                    }
                    else {
                        Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.tp_good_score), Toast.LENGTH_LONG).show();
                        allowed = true;
                        return allowed;
                    }
                }
            } else {
                allowed = false;
                return allowed;
            }
        } else {
            allowed = false;
            return allowed;
        }
        return allowed;
    }


    /**
     * Same pattern for invites, and the first match wins. Empty JSON gives false, the 1024 check
     * gives true, flag 128 on the details gives true with a toast, and the 268435457 check gives
     * true with a toast. Null details give false.
     */
    public static boolean checkInviteAllowed(String role, String hostId, Activity activity) {
        boolean allowed = true;
        ProfileContainer profileContainer = SessionManager.getApi();
        ProfileDetails details = profileContainer.getDetails();
        if (details != null) {
            String json = details.getProfileJson();
            if (json == null || "".equals(json)) {
                allowed = false;
                return allowed;
            }
            PublicBaseProfile profile = PublicBaseProfile.fromJson(json);
            ProfileFlags flags = profile.getRestrictions();
            if (flags.check(1024)) {
                allowed = true;
                return allowed;
            }
            if (ProfileHelper.hasFlags((ProfileAccessor) details, 128)) {
                allowed = true;
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.user_not_exsit), Toast.LENGTH_SHORT).show();
                return allowed;
            } else if (flags.check(268435457)) {
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.you_are_allowed), Toast.LENGTH_SHORT).show();
                allowed = true;
                return allowed;
            } else if ((!flags.check(67108864))
                    && role != null && !"".equals(role)) {
                // role must be numeric when non-empty, or parseInt throws NumberFormatException.
                int flag = Integer.parseInt(role);
                // Masks role with 0x8000001. Role "2" gives 0, so the service fee for hostId
                // decides. Role "1" gives 1, so a toast shows and true is returned.
                if ((flag & 0x8000001) == 0) {
                    // A fee of 3 or more returns false; a fee below 3 returns true with a long
                    // toast.
                    if (DisplayFormatter.calculateServiceFee(hostId) >= 3) {
                        allowed = false;
                        return allowed;
                    } else {
                        Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.tp_good_lucky_low), Toast.LENGTH_LONG).show();
                        allowed = true;
                        return allowed;
                    }
                } else {
                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.cannot_accept_invite_or_requet), Toast.LENGTH_SHORT).show();
                    allowed = true;
                    return allowed;
                }
            } else {
                // Reached when the 67108864 check passes or role is empty. A score of 3 or more
                // returns false; a lower score shows the trust-score dialog and returns true.
                if (ProfileHelper.computeScore(details) >= 3) {
                    allowed = false;
                    return allowed;
                } else {
                    showTrustScoreDialog(activity);
                    allowed = true;
                    return allowed;
                }
            }
        } else {
            allowed = false;
        }
        return allowed;

    }

    /**
     * Only users passing the 128 check can get true. Then the 134217729 check grants with a toast;
     * otherwise a trust score below 3 grants with a toast and 3 or more denies. Missing details,
     * empty JSON or a failed 128 check all give false.
     */
    public static boolean checkHostRequestAllowed() {
        boolean allowed = false;
        ProfileContainer profileContainer = SessionManager.getApi();
        ProfileDetails details = profileContainer.getDetails();
        if (details == null) {
            allowed = false;
            return allowed;
        }
        String json = details.getProfileJson();
        if (json != null && !"".equals(json)) {
            PublicBaseProfile profile = PublicBaseProfile.fromJson(json);
            FlagChecker checker = profile.getRestrictions();
            if (checker.check(128)) {
                if (checker.check(134217729)) {
                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.you_are_allowed), Toast.LENGTH_SHORT).show();
                    allowed = true;
                    return allowed;
                } else {
                    if (ProfileHelper.computeScore(details) < 3) {
                        allowed = true;
                        Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.tp_good_score), Toast.LENGTH_LONG).show();
                        return allowed;
                    } else {
                        allowed = false;
                        return allowed;
                    }
                }

            }
        }
        return allowed;
    }

    /**
     * Starts at true and turns false only when every listed profile field is filled; missing
     * details or empty JSON leave it true.
     */
    public static boolean isProfileIncomplete() {
        boolean profileIncompleted = true;
        ProfileContainer profileContainer = SessionManager.getApi();
        ProfileDetails details = profileContainer.getDetails();
        if (details != null) {
            String json = details.getProfileJson();
            if (json != null && !"".equals(json)) {
                PublicBaseProfile profile = PublicBaseProfile.fromJson(json);
                profile.getRestrictions();
                // Requires a non-zero gender and a formatted age other than the empty_age string.
                // It also needs at least one avatar, one native language and one interest, and a
                // non-empty first name, nationality, location, about, occupation and school. One
                // failing item keeps the result true.
                if (profile.getGender() != 0
                        && !ProfileHelper.getFormattedAge(details).equals(ProgramHelper.getString(R.string.empty_age))
                        && profile.getAvatars().size() >= 1
                        && !TextUtils.isEmpty(profile.getFirstName())
                        && !TextUtils.isEmpty(profile.getNationality())
                        && !TextUtils.isEmpty(profile.getLocation())
                        && profile.getLangsNative().size() >= 1
                        && !TextUtils.isEmpty(profile.getAbout())
                        && !TextUtils.isEmpty(profile.getOccupation())
                        && !TextUtils.isEmpty(profile.getSchool())
                        && profile.getInterestsArray().size() > 0) {

                    profileIncompleted = false;
                }

            }
        }
        return profileIncompleted;
    }


    /**
     * The threshold of 6 is inclusive: a score of 6 returns true, 5 returns false.
     */
    public static boolean isTrustScoreHigh() {
        ProfileContainer profileContainer = SessionManager.getApi();
        ProfileDetails details = profileContainer.getDetails();
        if (ProfileHelper.computeScore(details) >= 6) {
            return true;
        }
        return false;
    }

    /**
     * Returns 1, 2, 4 or 8. A non-null accessLevelMine other than "0" gives 8 without looking at
     * roles. A null or "0" accessLevelMine goes through the same role and thread-count rules in
     * both branches.
     */
    public static int computeAccessLevel(String accessLevelMine, String roleMine, String roleOwner, String subFilter, String myThreadCount) {
        int access_level = 1;
        int role_mine_num = 0;
        int role_owner_num = 0;
        if (accessLevelMine != null) {
            if (accessLevelMine.equals("0")) {
                // A null or empty role counts as 0; non-numeric text throws NumberFormatException.
                role_mine_num = (roleMine != null && !"".equals(roleMine)) ? Integer.parseInt(roleMine) : 0;
                role_owner_num = (roleOwner != null && !"".equals(roleOwner)) ? Integer.parseInt(roleOwner) : 0;
                // roleMine with bit 1 set, or roleOwner with bit 0x80 set, gives 4. For example,
                // roleMine "3" gives 4, while roleMine "2" with roleOwner "0" does not.
                if ((role_mine_num & 1) != 0
                        || (role_owner_num & 0x80) != 0) {
                    access_level = 4;
                } else if (myThreadCount != null && !myThreadCount.equals("0")) {
                    access_level = 2;
                }
            } else {
                access_level = 8;
            }

        } else {
            role_mine_num = (roleMine != null && !"".equals(roleMine)) ? Integer.parseInt(roleMine) : 0;
            role_owner_num = (roleOwner != null && !"".equals(roleOwner)) ? Integer.parseInt(roleOwner) : 0;
            if ((role_mine_num & 1) != 0
                    || (role_owner_num & 0x80) != 0) {
                access_level = 4;
            } else if (myThreadCount != null && !myThreadCount.equals("0")) {
                access_level = 2;
            }

        }
        return access_level;
    }

    /**
     * Shared by every caller of isFastDoubleClick. It starts at 0, so the first click is never
     * reported as fast.
     */
    private static long lastClickTime;

    /**
     * True for a click that follows the previous one within a second, so a double tap opens a
     * screen only once.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 1000;
        // Updated even on a fast click, so each tap is timed from the one before. For example,
        // taps at 5000, 5800 and 6600 ms return false, true, true.
        lastClickTime = now;
        return fast;
    }

    /**
     * Shows the trust-score prompt at the display width minus 80 pixels; the back key or an
     * outside touch closes it.
     */
    private static void showTrustScoreDialog(final Activity activity) {
        final DialogExtended dialog = new DialogExtended(activity, R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.tp_layout_trust_score_higher, null);
        dialog.setContentView(view);
        TextView goToVerify = (TextView) view.findViewById(R.id.go_verify);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth() - 80; //设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // 控制器
        final DialogContainer controller = new DialogContainer(dialog);
        controller.show();

        // go_verify opens the account-management tab of ActivityNavigationSettings and dismisses
        // the dialog directly, while cancel dismisses it through the controller.
        goToVerify.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ActivityNavigationSettings.class);
                intent.putExtra("ActivityDetail", "ActivityDetail");
                intent.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.ACCOUNT_MANAGEMENT.getValue());
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.dismiss();
            }
        });
    }
}
