/*
 * Loads a feed page, merges it into the stored feed cache and hands back the merged list, clearing
 * the cache when the server returns no items.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.List;

public class FeedTask extends MomentListTask {

	public FeedTask(ProfileContext oProfile, FeedType eFeedType, MomentLoadListener<Moment> oListener) {
        super(oProfile, eFeedType, oListener);
	}
	
	@Override
	protected List<Moment> parseResponse(MomentCountsEntry oData) {
		List<Moment> oList = parseJson(oData.getItems());
		// Items are sorted before the merge, and the hasMore flag follows the reply's highlights
		// field rather than the item count.
		sortList(oList, false);
		setHasMore(oData.hasHighlights());
		// This presized list is the result only on the empty path. When items arrive it is
		// replaced by the merged list from the cache, capped by getLimit.
		List<Moment> oResult = new ArrayList<Moment>((int) oData.getCount());
		if (!oList.isEmpty()) {
            oResult = getStore().getFeedCache().mergeFeed(getFeedType(), oList, getLimit());
			notifyRecords(oResult, true);
		} else
            getStore().getFeedCache().reset(getFeedType());
		return oResult;
	}

    @Override
    protected MomentsBaseRequest createRequest() {
        MomentsBaseRequest oData = super.createRequest();
        // The cached feed as JSON, bounded by getLimit, is attached on top of the request the
        // parent class builds.
        oData.setLastPosts(getStore().getFeedJson(getFeedType(), getLimit()));
        return oData;
    }
}
