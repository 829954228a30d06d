/*
 * Base for tasks that load or post moments for one feed type and deliver them as Moment objects.
 * The constructor builds one MomentsListRequest tied to the feed type. createRequest then fills in
 * the client type, the profile flag ids and the user id on that same object. parseResponse turns
 * the reply items into Moment objects through getListCreator and merges them into the store's feed
 * cache. Subclasses call this createRequest first and then add their own payload, and override
 * deliver or isPersistent to change how results reach the listener and whether flags are sent.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.rest.request.MomentsListRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;
import com.zenvitor.android.servers.ThreadPools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

abstract class AbstractMomentTask extends CallbackTask<Moment> {
	private final MomentsListRequest request;
	private final FeedType feedType;
	private final MomentLoadListener<Moment> listener;

	AbstractMomentTask(ProfileContext oProfile, MomentLoadListener<Moment> oListener, FeedType eFeedType) {
		super(oProfile, oListener);
		feedType = eFeedType;
		request = new MomentsListRequest(oProfile);
		request.setMoments(eFeedType);
		listener = oListener;
	}

    @Override
    public void submit() {
        // Work is queued on the shared executor only when the task key is non-empty. An empty key
        // instead reports a TaskMomentException to the listener, and with a null listener nothing
        // happens.
        if (!StringHelper.isEmpty((CharSequence) getKey()))
            ThreadPools.executor.execute(this);
        else if(listener != null)
            listener.onError(new TaskMomentException());
    }

    @Override
	void deliver(
			MomentLoadListener<Moment> oListener, List<Moment> oList) {
		oListener.onPageLoaded(oList, false);
	}

	@Override
	protected MomentsBaseRequest createRequest() {
		// The same request object is reused across calls, so values set here are applied on top of
		// whatever an earlier call left on it.
		request.addClientType();
		ProfileDetails oProfile = getAccount();
		// Flag ids are sent only for persistent tasks. isPersistent is true here and in
		// MomentActionTask, so a subclass has to override it to stop them.
		if (isPersistent())
			request.setIds(ProfileHelper.getFlagsJson(oProfile));

        String userId = oProfile.getUserId();
        request.setInitIndex(userId);
		return request;
	}
	
	FeedType getFeedType() {
		return feedType;
	}
	
	@Override
	protected List<Moment> parseResponse(MomentCountsEntry oData) {
		List<Moment> oList = parseJson(oData.getItems());
		if (oList != null)
            getStore().getFeedCache().mergeFeed(getFeedType(), oList, oList.size());
		return oList;
	}

	@Override
	protected JsonEntry.IListCreator<Moment> getListCreator() {
		return new JsonEntry.IListCreator<Moment>() {
			@Override
			public Moment createItem(String sKey, JSONObject j) {
				return new Moment(j);
			}
			@Override
			public List<Moment> createList() {
				return new ArrayList<Moment>();
			}
		};
	}
	
	boolean isPersistent() {
		return true;
	}
}
