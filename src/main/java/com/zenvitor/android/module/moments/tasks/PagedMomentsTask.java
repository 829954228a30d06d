/*
 * Feed task that can answer from the feed cache. A non-empty cached list for the feed type is
 * returned instead of calling the server when there is no cursor, or when the list's last uid is
 * numerically below the cursor. Otherwise the server response is sorted newest first, appended to
 * the cache and used to preload author profiles. Each request carries the uid of the cache's first
 * item as the init index.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.math.BigInteger;
import java.util.List;

public class PagedMomentsTask extends MomentListTask {
    /** Конструктор */
    public PagedMomentsTask(ProfileContext profile, FeedType filter, MomentLoadListener<Moment> listener) {
        super(profile, filter, listener);
    }

    /** Загрузить из кэша */
    List<Moment> loadFromCache() {
        List<Moment> entries;
        boolean hasMore;
        try {
            entries = getStore().getFeedCache().getList(getFeedType());
            // A missing or empty cache list returns null, so fetch goes to the server.
            if (entries == null || entries.isEmpty())
                return null;
            String cursor = getCursor();
            // The cache counts as continuing only if its last uid is numerically below the cursor.
            entries = StringHelper.isEmpty(cursor) ? entries : new BigInteger(entries.get(entries.size() - 1).getUid()).compareTo(new BigInteger(cursor)) < 0 ? entries : null;
            // Example: with cursor "200", a last uid of "150" returns the cache and sets has-more
            // to true; "250" sets it false and returns null, so fetch asks the server.
            hasMore = entries != null;
        } catch (Exception ex) {
            // A non-numeric uid or cursor ends here; returning null sends fetch to the server and
            // leaves has-more unchanged.
            AppLogger.logUntaggedError(ex);
            return null;
        }
        try {
            setHasMore(hasMore);
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
        return entries;
    }

    /** Разобрать данные */
    protected List<Moment> parseResponse(MomentCountsEntry countsEntry) {
        List<Moment> items = parseJson(countsEntry.getItems());

        // Sorted newest first; deliver re-sorts oldest first if withAscending(true) was set.
        sortList(items, false);
        setHasMore(countsEntry.hasHighlights());
        // Empty pages leave the cache untouched and preload nothing.
        if (!items.isEmpty()) {
            getStore().getFeedCache().appendList(getFeedType(), items);
            notifyRecords(items, false);
        }

        return items;
    }

    /** Создать запрос */
    protected MomentsBaseRequest createRequest() {
        MomentsBaseRequest request = super.createRequest();

        // The last cached item's uid becomes the init index. This requires the feed cache to
        // hold Moment items.
        Moment moment = getStore().getFeedCache().firstItem(getFeedType());
        // With an empty cache this method sets no init index.
        if (moment != null)
            request.setInitIndex(moment.getUid());

        return request;
    }
}
