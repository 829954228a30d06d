/*
 * Loads one page of a comment thread identified by key, starting at cursor and asking for limit
 * entries. The raw reply entry is delivered as a one-element list.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.rest.request.moments.CommentsRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.List;

public class PagedRequestTask extends CallbackTask<MomentCountsEntry> {
	private int limit;
	private String cursor;
	private final String key;
	
	public PagedRequestTask(ProfileContext oProfile, String sKey, MomentLoadListener<MomentCountsEntry> oListener) {
		super(oProfile, oListener);
		key = sKey;
	}
	
	@Override
	void deliver(MomentLoadListener<MomentCountsEntry> oListener, List<MomentCountsEntry> oList) {
		oListener.onListLoaded(oList);
	}
	
	@Override
	protected MomentsBaseRequest createRequest() {
		CommentsRequest oData = new CommentsRequest(getProfile());
		oData.setTid(key);
		// The cursor fills both the start and the init index. If withCursor is never called both
		// are null, and limit stays 0 without withLimit.
		oData.setStartIndex(cursor);
		oData.setInitIndex(cursor);
		oData.setCount(limit);
		// The timestamp is always 1, whatever the page.
		oData.setTimestamp(1L);
		return oData;
	}
	
	public PagedRequestTask withLimit(int nLimit) {
		limit = nLimit;
		return this;
	}
	
	public PagedRequestTask withCursor(String sCursor) {
		cursor = sCursor;
		return this;
	}
	
	@Override
	protected List<MomentCountsEntry> parseResponse(MomentCountsEntry oData) {
		// The reply is passed through unparsed, which is why no list creator is needed.
		List<MomentCountsEntry> oList = new ArrayList<MomentCountsEntry>(1);
		oList.add(oData);
		return oList;
	}
	
	@Override
	protected JsonEntry.IListCreator<MomentCountsEntry> getListCreator() {
		return null;
	}

}
