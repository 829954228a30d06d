/*
 * Sends one MomentRequestEntry as a likes update together with the account's flag ids, and returns
 * the reply items as MomentRequestEntry objects. The LikesRequest is built once in the constructor
 * and filled in createRequest, so later calls overwrite its likes and ids. isEnabled marks the
 * entry changed when the moment already carries likes.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.module.moments.contracts.IMoment;
import com.zenvitor.android.module.moments.contracts.IMomentKeyJson;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.module.moments.data.MomentRequestEntry;
import com.zenvitor.android.rest.request.moments.LikesRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProfileSettingsTask extends CallbackTask<IMomentKeyJson> {
	private final IMoment moment;
	private final MomentRequestEntry entry;
	private final LikesRequest request;
	
	public ProfileSettingsTask(ProfileContext oProfile, MomentRequestEntry oEntry, IMoment oMoment, MomentLoadListener<IMomentKeyJson> oListener) {
		super(oProfile, oListener);
		moment = oMoment;
		entry = oEntry;
		request = new LikesRequest(oProfile);
	}
	
	@Override
	void deliver(MomentLoadListener<IMomentKeyJson> oListener, List<IMomentKeyJson> oList) {
		oListener.onListLoaded(oList);
	}
	
	@Override
	protected boolean isEnabled() {
		// Any failure while reading the moment's location likes, such as a null along the call
		// chain, is ignored. The entry is then left as it was and the task still counts as
		// enabled.
		try {
			if (moment.getLocationInfo().getLikes().size() > 0)
				entry.setChanged(true);
		} catch (Exception e) {}
		return true;
	}
	
	@Override
	protected List<IMomentKeyJson> parseResponse(MomentCountsEntry oData) {
		return parseJson(oData.getItems());
	}
	
	@Override
	protected MomentsBaseRequest createRequest() {
		// The entry and flags are read at request time, not in the constructor.
		request.setLikes(JsonHelper.wrapEntry(entry));
		request.setIds(ProfileHelper.getFlagsJson(getAccount()));
		return request;
	}
	
	@Override
	protected JsonEntry.IListCreator<IMomentKeyJson> getListCreator() {
		return new JsonEntry.IListCreator<IMomentKeyJson>() {
			@Override
			public IMomentKeyJson createItem(String s, JSONObject json) {
				return new MomentRequestEntry(json);
			}
			@Override
			public List<IMomentKeyJson> createList() {
				return new ArrayList<IMomentKeyJson>();
			}
		};
	}
	
}
