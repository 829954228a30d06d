/*
 * Fluent builder that collects the fields of a user report and, through getChatSummary, produces a
 * ReportSender bound to the holder's profile. Setters return this for chaining. Unset strings stay
 * null and unset genders stay 0. Each getChatSummary call creates a new sender from the current
 * values, and nothing is sent until send or run is called on it.
 */
package com.zenvitor.android.servers.report;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.chat.service.summary.ChatSummarySource;
import com.zenvitor.chat.service.summary.Report;

public class ReportRequestBuilder extends ProfileHolder implements ChatSummarySource {
	private String reason;
	private String details;
	private String comment;
	private String source;
	private int myGender;
	private int opponentGender;
	
	public ReportRequestBuilder(ProfileContext profile) {
		super(profile);
	}
	
	public ReportRequestBuilder setReason(String reason){
		this.reason = reason;
		return this;
	}

	public ReportRequestBuilder setDetails(String details){
		this.details = details;
		return this;
	}

	public ReportRequestBuilder setComment(String comment){
		this.comment = comment;
		return this;
	}

	public ReportRequestBuilder setSource(String source){
		this.source = source;
		return this;
	}
	
	public ReportRequestBuilder setMyGender(int myGender){
		this.myGender = myGender;
		return this;
	}

	public ReportRequestBuilder setOpponentGender(int opponentGender){
		this.opponentGender = opponentGender;
		return this;
	}

	public String getReason(){
		return reason;
	}
	
	public String getDetails(){
		return details;
	}
	
	public String getComment(){
		return comment;
	}
	
	public String getSource(){
		return source;
	}
	
	public int getMyGender(){
		return myGender;
	}
	
	public int getOpponentGender(){
		return opponentGender;
	}
	
	@Override
	public Report getChatSummary() {
		// The argument order puts source before comment, unlike the field order, to match
		// ReportSender's constructor.
		return new ReportSender(
				getProfile2(),
				getReason(),
				getDetails(),
				getSource(),
				getComment(),
				getMyGender(),
				getOpponentGender());
	}
}
