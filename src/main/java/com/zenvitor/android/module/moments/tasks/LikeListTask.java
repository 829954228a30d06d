/*
 * Follows or unfollows the moments matched by a list of tags and reports the affected entries as
 * IdAndDate items. createRequest resolves the tags against the memory cache into likes, which
 * parseResponse later reads, so withTags or withTagsJson must run before the request is built. The
 * fromMoment flag picks the path. On the follow path a FollowRequest is sent and the entity cache
 * gains a like; on the unfollow path an UnfollowRequest is sent and the entity cache loses one.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.CollectionHelper;
import com.zenvitor.android.module.moments.contracts.IdAndDate;
import com.zenvitor.android.module.moments.contracts.IMomentStatus;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.module.moments.data.MomentStatusEntry;
import com.zenvitor.android.rest.request.FollowRequest;
import com.zenvitor.android.rest.request.UnfollowRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LikeListTask extends CallbackTask<IdAndDate> {
	private List<String> tags;
	private List<IMomentStatus> likes;
	private final boolean fromMoment;
	
	public LikeListTask(ProfileContext oProfile, boolean bFromMoment, MomentLoadListener<IdAndDate> oListener) {
		super(oProfile, oListener);
		fromMoment = bFromMoment;
	}
		
	@Override
	void deliver(MomentLoadListener<IdAndDate> oListener, List<IdAndDate> oList) {
		oListener.onListLoaded(oList);
	}
	
	@Override
	protected MomentsBaseRequest createRequest() {
		// The resolved list is kept in a field because parseResponse reads its first entry.
		likes = getCache().getMemoryCache().findMoments(tags);
		MomentsBaseRequest oData;
		if (!fromMoment) {
			oData = new UnfollowRequest(getProfile());
			oData.setUids(JsonHelper.wrapStrings(tags));
		} else {
			oData = new FollowRequest(getProfile());
			oData.setIds(ProfileHelper.getFlagsJson(getAccount()));
			oData.setFollows(JsonHelper.wrapCollection(likes));
		}
		return oData;
	}
	
	@Override
	protected List<IdAndDate> parseResponse(MomentCountsEntry oData) throws TaskMomentException {
		// Only the first like is used for cache updates and error lookup. An empty likes list
		// makes this get throw IndexOutOfBoundsException.
		IMomentStatus oEntry = likes.get(0);
		List<IdAndDate> oList = new ArrayList<IdAndDate>();
		if (fromMoment) {
			oList.addAll(parseJson(oData.getItems()));
			if (!oList.isEmpty()) {
				getProfile().getEntityCache().addLike(getAccountId(), oEntry.getUid());
			} else {				
				JSONObject jResponse = oData.toJObject();
				if (jResponse != null) {
					// On an empty follow reply, the reply object is checked for a code stored
					// under the first entry's uid. Code 5 throws
					// TaskMomentException.createError(), while 0 or any other code returns the
					// empty list.
					int nError = jResponse.optInt(oEntry.getUid(), 0);
					if (nError != 0) {
						switch (nError) {
						case 5:
							throw TaskMomentException.createError();
						}
					}
				}
			}
		} else {
			JSONObject jResponse = oData.toJObject();
			// For unfollow, a missing or empty reply object counts as success: all resolved likes
			// are returned and the like is removed from the entity cache.
			if (jResponse == null || jResponse.length() == 0) {
				oList.addAll(likes);
                getProfile().getEntityCache().removeLike(getAccountId(), oEntry.getUid());
			}
		}
		return oList;
	}
	
	@Override
	protected JsonEntry.IListCreator<IdAndDate> getListCreator() {
		return new JsonEntry.IListCreator<IdAndDate>() {
			@Override
			public IdAndDate createItem(String sKey, JSONObject j) {
				return new MomentStatusEntry(j);
			}
			@Override
			public List<IdAndDate> createList() {
				return new ArrayList<IdAndDate>();
			}
		};
	}

	public LikeListTask withTags(List<String> sTags) {
		tags = sTags;
		return this;			
	}
	
	public LikeListTask withTagsJson(String s) {
		List<String> oTags = CollectionHelper.listOf(s);
		return withTags(oTags);
	}
}
