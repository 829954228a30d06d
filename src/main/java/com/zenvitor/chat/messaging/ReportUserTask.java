/*
 * Sends user reports once a session token exists, and holds them in a queue until then.
 * ChatSyncService.describeReport runs execute on the caller's thread, and flushPending is called
 * with the new token when a session opens.
 */
package com.zenvitor.chat.messaging;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.chat.service.summary.ChatSummarySource;
import com.zenvitor.chat.service.summary.Report;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ReportUserTask extends SyncTask<ChatSyncService, String, ChatSummarySource> {
	private ConcurrentLinkedQueue<Report> pendingReports = new ConcurrentLinkedQueue<Report>();

	public ReportUserTask(ChatSyncService owner) {
		super("reportUser", owner);
	}

	@Override
	protected String execute(ChatSummarySource data) {
		Report report = data.getChatSummary();
		String token = getOwner().getName();

		String msg;
		if (StringHelper.isEmpty(token)) {
			// No session yet: keep the report until a token arrives.
			pendingReports.add(report);
			msg = getSession().getProfile().getReportSendingText();
		} else {
			// The token is set as the client type, and the report is then sent on the caller's
			// thread.
			report.setClientType(token);
			msg = report.send();
		}

		return msg;
	}

	/**
	 * Each held report gets the token and runs on the session executor, so the caller does not
	 * wait for the sends.
	 */
	public void flushPending(String token) {
		while (true) {
			Report r = pendingReports.poll();
			if (r == null)
				break;

			r.setClientType(token);
			getSession().getExecutor().execute(r);
		}
	}
}
