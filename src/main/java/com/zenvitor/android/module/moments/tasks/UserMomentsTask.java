/*
 * Lists one user's moments with the base feed request, with the uid replaced by the given user id
 * and the type set to 1. Items come back newest first, and the has-more flag is set from the
 * response. Unlike PagedMomentsTask, nothing is read from or written to the feed cache.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.List;

public class UserMomentsTask extends MomentListTask {
    /** Значения */
    private final String m_userId;

    /** Конструктор */
    public UserMomentsTask(ProfileContext profile, String userId, MomentLoadListener<Moment> listener) {
        super(profile, FeedType.NONE, listener);
        m_userId = userId;
    }

    /** Разобрать данные */
    protected List<Moment> parseResponse(MomentCountsEntry countsEntry) {
        List<Moment> items = parseJson(countsEntry.getItems());
        sortList(items, false);
        setHasMore(countsEntry.hasHighlights());
        if (!items.isEmpty()) {}
        return items;
    }

    /** Создать запрос */
    protected MomentsBaseRequest createRequest() {
        MomentsBaseRequest request = super.createRequest();
        // Replaces the uid chosen by the base, which sends "all" for FeedType.NONE.
        request.setUid(m_userId);
        request.setType(1);
        return request;
    }
}
