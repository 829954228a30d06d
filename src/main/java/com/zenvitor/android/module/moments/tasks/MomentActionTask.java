/*
 * Posts one moment or comment as an action for a given feed type and returns the moments the
 * server sends back. withMoment must be called first, because createRequest reads targetMoment
 * without a null check. isEnabled also drops that moment from every cached feed and from the
 * activity cache.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MomentActionTask extends AbstractMomentTask {
	private Moment targetMoment;

	public MomentActionTask(ProfileContext oProfile, FeedType feedType,
			MomentLoadListener<Moment> oListener) {
		super(oProfile, oListener, feedType);
	}
	
	@Override
	void deliver(MomentLoadListener<Moment> oListener, List<Moment> oList) {
		oListener.onListLoaded(oList);
	}
	
	@Override
	protected MomentsBaseRequest createRequest() {
		MomentsBaseRequest oData = super.createRequest();
		
		// The COMMENTS feed sends the copyWithTarget form as comments. Every other feed type sends
		// the copyBasic form as posts.
		if (getFeedType() == FeedType.COMMENTS)
			oData.setComments(JsonHelper.wrapValue(targetMoment.copyWithTarget()));
		else
			oData.setPosts(JsonHelper.wrapValue(targetMoment.copyBasic()));
		
		return oData;
	}
	
	@Override
	protected boolean isEnabled() {
		// Cache removal is skipped when no moment was set, and any exception from it is swallowed,
		// so the task is always reported as enabled.
		try {
			if (targetMoment != null) {
                getStore().getFeedCache().removeItemFromAll(targetMoment.getUid());
                getStore().getActivityCache().removeByOwner(targetMoment.getUid());
			}
		} catch (Exception e) {}
		return true;
	}

	@Override
	protected List<Moment> parseResponse(MomentCountsEntry oData) {
		// Unlike the parent class, this does not merge the reply into the feed cache.
		return parseJson(oData.getItems());
	}
	
	@Override
	protected JsonEntry.IListCreator<Moment> getListCreator() {
		return new JsonEntry.IListCreator<Moment>() {
			@Override
			public Moment createItem(String s, JSONObject json) {
				return new Moment(json);
			}
			@Override
			public List<Moment> createList() {
				return new ArrayList<Moment>();
			}
		};
	}
	
	@Override
	boolean isPersistent() {
		return true;
	}

	public MomentActionTask withMoment(Moment oMoment) {
		targetMoment = oMoment;
		return this;			
	}
}
