/*
 * Sends one user report and logs an analytics event about it. send calls run on the caller's
 * thread, then returns a thank-you string or a failure string depending on whether the response
 * was successful. run does nothing without profile details. Otherwise it logs the event before
 * posting the request, so the event is recorded even if the request fails.
 */
package com.zenvitor.android.servers.report;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.rest.request.ReportUserRequest;
import com.zenvitor.android.rest.response.JsonObjectResponse;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.chat.service.summary.Report;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReportSender extends ProfileHolder implements Report, Runnable{
	private String action;
	private String detail;
	private String source;
	private String comment;
	private int myGender;
	private int opponentGender;
	private String clientType;
	/**
	 * Set only after a response arrives: true if it reports success, false if it does not or is
	 * null. A thrown error leaves the previous value, which is false for a new sender.
	 */
	private boolean sent;

	ReportSender(ProfileContext profile, 
			String action, String detail, String source, String comment,
			int myGender, int opponentGender) {
		super(profile);
		
		this.action = action;
		this.detail = detail;
		this.source = source;
		this.comment = comment;
		this.myGender = myGender;
		this.opponentGender = opponentGender;
	}
	
	@Override
	public String send(){
		run();
		// The request runs on the caller's thread, so send blocks until it completes.
		return ProgramHelper.getString(sent ? R.string.thank_you_for_reporting_this_user : R.string.report_sending_failed);
	}
	
	@Override
	public void setClientType(String clientType){
		this.clientType = clientType;
	}
	
	@Override
	public void run() {
		ProfileDetails pvd = getProfile2().getDetails();
		if(pvd == null)
			return;
		String myGenderStr = EntityTypes.Gender.labelOf(myGender);
		String opGenderStr = EntityTypes.Gender.labelOf(opponentGender);
		int userScore = ProfileHelper.computeScore(pvd);
		int userThreshold = ProgramHelper.getProgramController().getSession().getValues().getTsGood();
		// The level is 0 below the session threshold and 1 at or above it; for example, score 40
		// against threshold 50 gives 0.
		int userLevel = userScore < userThreshold ? 0 : 1;
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("Action", action);
		flurryParams.put("Source", source);
		// Locale.US keeps the digits ASCII whatever the device locale.
		flurryParams.put("User score", String.format(Locale.US, "%d", userScore));
		flurryParams.put("My gender", myGenderStr);
		flurryParams.put("Opponent gender", opGenderStr);
		AnalyticsTracker.logEventWithParams("Action Report", flurryParams);
		try {
			ReportUserRequest request = new ReportUserRequest(getProfile2().getLanguageTools());
			request.setClientType(clientType);
			request.setVersion(userLevel);
			// The comment value is what the request carries as the user id.
			request.setUserId(comment);
			// For example, action spam and detail links give "spam (links)"; a null detail prints
			// as null.
			request.setReason(String.format("%s (%s)", action, detail));
			request.setMySex(myGender);
			request.setUserSex(opponentGender);
			JsonObjectResponse response = (JsonObjectResponse) request.execute();
			sent = response != null ? response.isSuccessful() : false;
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
}
