/*
 * Base fragment for screens that open another user's profile or start a report on a user or on a
 * post comment. loadUserProfile looks the user up on a background executor, then opens the profile
 * screen or shows a toast when the user is missing, default or flagged; subclasses can hook
 * onBeforeLoad and onAfterLoad around the lookup. Reporting runs canReport, then
 * checkVerification, then showReportDialog: canReport checks restriction flags on the profile from
 * getProfileRef, and checkVerification may first show a verification prompt.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.FlagChecker;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityProfileFromAvartar;
import com.zenvitor.android.ui.dialogs.StartReportDialog;
import com.zenvitor.travel.android.R;

public class FragmentProfileRemote extends HPFragment {
	/**
	 * Restriction dialog now on screen; while it is set, canReport returns false without checking
	 * or showing another one.
	 */
	private DialogContainer dialog;
	
	protected void loadUserProfile(String userID) {
		// On a restart or empty ID nothing runs, and neither hook is called.
		if (ProgramHelper.getProgramController().isRestarting(true) || TextUtils.isEmpty(userID))
			return;
		onBeforeLoad();
		AsyncTask<String, Void, ProfileView> task = new AsyncTask<String, Void, ProfileView>() {
			@Override
			protected ProfileView doInBackground(String... params) {
				return fetchProfile(params);
			}

			@Override
			protected void onPostExecute(ProfileView profile) {
				onProfileLoaded(profile);
			}
			
			protected ProfileView fetchProfile(String... ids) {
				// Only the first ID passed to the task is looked up.
				return getProfile().getSettings().getUserRepository().findUser(ids[0]);
			}
			
			protected void onProfileLoaded(ProfileView profile) {
				super.onPostExecute(profile);
				// onAfterLoad runs before either outcome, so subclasses can close their progress
				// UI even when the user is not found.
				onAfterLoad();
				if (profile == null || ProfileHelper.isDefaultOrFlagged((ProfileAccessor)profile)) {
					Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getContextString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
				} else {
					openProfile(profile);
				}
			}
		};
		// Runs on the shared pool in ThreadPools.
		task.executeOnExecutor(ThreadPools.EXECUTOR, userID);
	}
	
	private void openProfile(ProfileView user) {
		// Nothing opens without a signed-in account or when the fragment is no longer attached to
		// an activity.
		if (user == null || ProgramHelper.getProgramController().getAccount() == null)
			return;
		FragmentActivity activity = getActivity();
		if (activity == null)
			return;
		Intent intent = new Intent(activity, ActivityProfileFromAvartar.class);
		intent.putExtra("Tag", ActivityNavigationChat.class.getSimpleName());
		intent.putExtra("user_id", user.getUserId());
		// The receiving screen gets both the user ID and the profile's string form.
		intent.putExtra("User", user.toString());
		activity.startActivity(intent);
	}
	
	protected void onBeforeLoad() {}
	protected void onAfterLoad() {}

	protected boolean shouldShowReport(boolean show) { return false; }
	/**
	 * Screen tag passed to StartReportDialog; subclasses can override it.
	 */
	protected String getScreenTag() { return "FM"; }
	
	/**
	 * Checks, in order: bit 256 blocks reporting outright; bit 512 requires verification, which
	 * with version flag 64 means having a counter and otherwise means being above the threshold. A
	 * null profile passes all checks.
	 */
	private boolean canReport() {
		boolean result = false;
		if (dialog == null) {
			String reason = "";
			result = true;
			ProfileView user = getProfileRef();
			if (user != null) {
				FlagChecker fc = user.getRestrictions();
				if (fc.isSet(256)) {
					reason = ProgramHelper.getContextString(R.string.action_restricted_report_user);
					result = false;
				} else if (fc.isSet(512)) {
					if (VersionInfoHandler.instance.hasFlag(64)) {
						if (!ProfileHelper.hasCounter(user)) {
							reason = ProgramHelper.getContextString(R.string.action_restricted_verify_report_user);
							result = false;
						}
					} else if (!ProfileHelper.isAboveThreshold(user)) {
						reason = ProgramHelper.getContextString(R.string.action_restricted_ts_verify_report_user);
						result = false;
					}
				}
			}
			
			// If blocked while the fragment is detached, no dialog is shown, but the result stays
			// false.
			if (!result) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					dialog = Dialogs.showDialog(activity, ProgramHelper.getContextString(R.string.action_restricted), reason, ProgramHelper.getContextString(R.string.ok), null, null, null, null, null);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Clearing the field lets the next canReport run its checks again.
							FragmentProfileRemote.this.dialog = null;
						}
					});
				}
			}
		}
		return result;
	}
	
	protected void startReport(final String userID, final int reportReason, final String userComment) {
		if (!canReport())
			return;
		checkVerification(userID, reportReason, userComment, 1);
	}
	
	protected void startPostCommentReport(final String userID,
			final int reportReason, final String userComment) {
		if (!canReport())
			return;
		// Same checks as startReport; only the flow number passed on differs.
		checkVerification(userID, reportReason, userComment, 2);
	}
	
	private void checkVerification(final String userID, final int reportReason, final String userComment, final int flow) {
		final ProfileDetails user = getProfileRef();
		if (user == null)
			return;
		String text = null;
		boolean onNext = false;
		// With version flag 64 the prompt appears only when there is no counter and offers Next to
		// report anyway; otherwise it appears below the threshold and offers no Next button.
		if (VersionInfoHandler.instance.hasFlag(64)) {
			onNext = true;
			if (!ProfileHelper.hasCounter(user)) {
				if (flow == 0)
					text = ProgramHelper.getContextString(R.string.not_verified_report);
				else
					text = ProgramHelper.getContextString(R.string.not_verified_report_post_comment);
			}
		} else {
			if (!ProfileHelper.isAboveThreshold(user)) {
				if (flow == 0)
					text = ProgramHelper.getContextString(R.string.not_verified_ts_report);
				else
					text = ProgramHelper.getContextString(R.string.not_verified_ts_report_post_comment);
			}
		}
		
		// not authenticated
		if (!TextUtils.isEmpty(text)) {
			final Activity activity = getActivity();
			if (activity != null) {
				android.content.DialogInterface.OnClickListener positiveFunc = null;
				String yesLabel = null;
				if (onNext) {
					yesLabel = ProgramHelper.getContextString(R.string.next);
					positiveFunc = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showReportDialog(userID, reportReason, userComment, flow);
						}
					};
				}
				// Both branches offer account management; Next appears only when onNext is set and
				// continues straight to the report dialog.
				Dialogs.showDialog(activity, null, text, yesLabel, positiveFunc, null, null, ProgramHelper.getContextString(R.string.account_management), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, ActivityNavigationSettings.class);
						intent.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.ACCOUNT_MANAGEMENT.getValue());
						// Settings opens on the account tab as the root of a new task, clearing
						// the back stack, and the current activity finishes.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						activity.finish();
					}
				});
			}
		} else {
			// No prompt is needed, so the report dialog opens at once.
			showReportDialog(userID, reportReason, userComment, flow);
		}
	}

	private void showReportDialog(String userID, int reportReason, String userComment, int flow) {
		StartReportDialog dialog;
		// Flow 0 opens a user report without a comment; any other flow opens a post-comment report
		// carrying the flow and the comment.
		if (flow == 0) 
			dialog = StartReportDialog.newUserReportDialog(getProfile(), getScreenTag(), userID, reportReason);
		else
			dialog = StartReportDialog.newPostCommentReportDialog(getProfile(), getScreenTag(), userID, reportReason, flow, userComment);
		dialog.show(getFragmentManager(), "StartReportDialog");
	}
}
