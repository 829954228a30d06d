/*
 * Builds a report from the reason the user picks in a list dialog and starts ReportTask on the
 * shared executor. The static factories put the reported user's id and source screen into the
 * fragment arguments, along with an optional gender, a nickname, or a flow with an entry id,
 * because only arguments survive recreation. The profile is held in a field instead. When a reason
 * is tapped, sendReport reads the arguments back and builds a user report for flow 0 or a message
 * report for any other flow.
 */
package com.zenvitor.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.tasks.ReportTask;
import com.zenvitor.travel.android.R;

/**
 * Asks why a user is reported and sends the report (ReportTask) with the chosen reason, the
 * screen it came from and both genders. The reasons are the server's report reason codes.
 */
public class StartReportDialog extends DialogFragment {
	/**
	 * These strings go out as the report reason exactly as written. Their order is the order of
	 * the rows, because a tap's index picks the entry.
	 */
	private static final String[] REASONS = {"inappropriate avatar", "sexual pics", "spam", "harrasment", "fraud", "other"};

	private static final String ARG_SOURCE = "source";
	private static final String ARG_USER_ID = "userId";
	private static final String ARG_GENDER = "gender";
	private static final String ARG_NICKNAME = "nickname";
	private static final String ARG_FLOW = "flow";
	private static final String ARG_ENTRY_ID = "entryId";

	private ProfileContext profile;

	public static StartReportDialog newUserReportDialog(ProfileContext profile, String source, String userId, int opponentGender) {
		StartReportDialog dialog = create(profile, source, userId);
		// getArguments returns the bundle that create has just set, so the gender is added to that
		// same bundle.
		dialog.getArguments().putInt(ARG_GENDER, opponentGender);
		return dialog;
	}

	/**
	 * Reports a post (flow 1) or a comment (flow 2) of the user: the entry id goes out with the
	 * flow as the message report's type.
	 */
	public static StartReportDialog newPostCommentReportDialog(ProfileContext profile, String source, String userId, int opponentGender, int flow, String entryId) {
		StartReportDialog dialog = newUserReportDialog(profile, source, userId, opponentGender);
		dialog.getArguments().putInt(ARG_FLOW, flow);
		dialog.getArguments().putString(ARG_ENTRY_ID, entryId);
		return dialog;
	}

	/**
	 * This factory stores no gender, so the report sends 0 for the opponent. It is the only
	 * factory that puts a nickname into the title.
	 */
	public static StartReportDialog newInstance(ProfileContext profile, String source, String userId, String nickname) {
		StartReportDialog dialog = create(profile, source, userId);
		dialog.getArguments().putString(ARG_NICKNAME, nickname);
		return dialog;
	}

	private static StartReportDialog create(ProfileContext profile, String source, String userId) {
		StartReportDialog dialog = new StartReportDialog();
		dialog.profile = profile;
		Bundle args = new Bundle();
		args.putString(ARG_SOURCE, source);
		args.putString(ARG_USER_ID, userId);
		dialog.setArguments(args);
		return dialog;
	}

	private ProfileContext getProfile() {
		// After a recreation only the arguments are left, so the current account stands in.
		if (profile == null)
			profile = SessionManager.getCurrentAccount();
		return profile;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = ProgramHelper.getString(R.string.report_user);
		String nickname = getArguments().getString(ARG_NICKNAME);
		// An empty or missing nickname leaves the plain title.
		if (!TextUtils.isEmpty(nickname))
			title = title + ": " + nickname;
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setItems(REASONS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendReport(REASONS[which]);
					}
				})
				.setNegativeButton(ProgramHelper.getString(R.string.cancel), null)
				.create();
	}

	private void sendReport(String reason) {
		ProfileContext context = getProfile();
		// Without a profile nothing is sent.
		if (context == null)
			return;
		Bundle args = getArguments();
		ProfileView me = context.getDetails();
		ReportTask.ReportEntry report;
		// A missing flow reads as 0, which selects the user report. For example, flow 2 from
		// newPostCommentReportDialog makes a message report of type 2 for the stored entry id.
		int flow = args.getInt(ARG_FLOW, 0);
		if (flow == 0) {
			report = new ReportTask.UserReport();
		} else {
			ReportTask.MessageReport messageReport = new ReportTask.MessageReport();
			messageReport.setEntryId(args.getString(ARG_ENTRY_ID));
			messageReport.setType(flow);
			report = messageReport;
		}
		report.setReason(reason);
		// The single source argument fills both the reason source and the source.
		report.setReasonSource(args.getString(ARG_SOURCE));
		report.setSource(args.getString(ARG_SOURCE));
		report.setOpponentId(args.getString(ARG_USER_ID));
		// If the profile has no details, the user's own gender is reported as 0.
		report.setCurrentGender(me != null ? me.getGender() : 0);
		report.setOpponentGender(args.getInt(ARG_GENDER, 0));
		new ReportTask(context, report).executeOnExecutor(ThreadPools.executor);
	}
}
