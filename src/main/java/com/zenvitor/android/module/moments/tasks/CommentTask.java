/*
 * Sends a single comment for the COMMENTS feed and copies the server's version of it back into the
 * caller's Moment object. The comment's data JSON goes out as a one-element array. On delivery the
 * first returned item, if any, is assigned into that object, while the listener receives an empty
 * page.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CommentTask extends AbstractMomentTask {
	private final Moment comment;
	private final MomentLoadListener<Moment> listener;
	
	public CommentTask(ProfileContext oProfile, Moment oComment, MomentLoadListener<Moment> oListener) {
		super(oProfile, oListener, FeedType.COMMENTS);
		comment = oComment;
		listener = oListener;
	}
	
	@Override
	void deliver(MomentLoadListener<Moment> oListener, List<Moment> oList) {
		// An empty reply leaves the comment unchanged, and items after the first are ignored.
		if (!oList.isEmpty())
			comment.assignFrom(oList.get(0));
		super.deliver(oListener, new ArrayList<Moment>());
	}
	
	@Override
	protected MomentsBaseRequest createRequest() {
		MomentsBaseRequest oData = super.createRequest();
		oData.setMoments(FeedType.COMMENTS);
		JSONArray oComments = new JSONArray();
		oComments.put(comment.toDataJson());
		oData.setComments(oComments);
		return oData;
	}
}
