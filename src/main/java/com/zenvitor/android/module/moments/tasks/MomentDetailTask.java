/*
 * Refreshes one moment on the ALL feed. The listener first receives the moment as it was passed
 * in, and the request sends that moment's data JSON as a one-element posts array.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.CollectionHelper;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import org.json.JSONArray;

public class MomentDetailTask extends AbstractMomentTask {
	
	private final Moment moment;
	private final MomentLoadListener<Moment> listener;

	public MomentDetailTask(ProfileContext oProfile, Moment oMoment, MomentLoadListener<Moment> oListener) {
		super(oProfile, oListener, FeedType.ALL);
		moment = oMoment;
		listener = oListener;
	}
	
	@Override
	protected boolean isEnabled() {
		// Each call to isEnabled reports the caller's copy again and never blocks the task. A null
		// listener throws here.
		listener.onListLoaded(CollectionHelper.listOf(moment));
		return true;
	}
	
	@Override
	protected MomentsBaseRequest createRequest() {
		MomentsBaseRequest oData = super.createRequest();
		
		JSONArray oPosts = new JSONArray();
		oPosts.put(moment.toDataJson());
		oData.setPosts(oPosts);
		
		return oData;
	}
}
