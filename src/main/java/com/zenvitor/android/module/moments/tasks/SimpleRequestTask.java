/*
 * Builds and sends a ReportRequest through fluent setters and ignores the reply. Each with-method
 * writes straight into the request made in the constructor and returns this for chaining.
 * parseResponse yields null and deliver is empty, so the listener gets no result through deliver.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.rest.request.ReportRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.List;

public class SimpleRequestTask extends CallbackTask<Object> {
	/**
	 * The single request every setter writes to and createRequest returns.
	 */
	private ReportRequest request;

	public SimpleRequestTask(ProfileContext oProfile, MomentLoadListener<Object> oListener) {
		super(oProfile, oListener);
		request = new ReportRequest(getProfile());
	}

	@Override
	void deliver(MomentLoadListener<Object> oListener, List<Object> oList) {
	}

	@Override
	protected MomentsBaseRequest createRequest() {
		return request;
	}

	@Override
	protected List<Object> parseResponse(MomentCountsEntry oData) {
		return null;
	}

	@Override
	protected JsonEntry.IListCreator<Object> getListCreator() {
		return null;
	}
	
	public SimpleRequestTask withString(String s) {
		request.setReason(s);
		return this;
	}
	
	public SimpleRequestTask withUrl(String s) {
		request.setTid(s);
		return this;
	}
	
	/**
	 * Takes an int and widens it into the request's timestamp.
	 */
	public SimpleRequestTask withLongId(int n) {
		request.setTimestamp(n);
		return this;
	}

	public SimpleRequestTask withIntA(int n) {
		request.setType(n);
		return this;
	}

	public SimpleRequestTask withIntB(int n) {
		request.setTimeSpan(n);
		return this;
	}
	
	public SimpleRequestTask withIntC(int n) {
		request.setMySex(n);
		return this;
	}
	
	public SimpleRequestTask withIntD(int n) {
		request.setUidSex(n);
		return this;
	}
	
	public SimpleRequestTask withStringB(String s) {
		request.setUid(s);
		return this;
	}
}
