/*
 * Loads a page of comments for one post: the request targets postId, and the page start is copied
 * straight into the request's start index. The COMMENTS feed cache is read only to set the
 * has-more flag. loadFromCache returns null, so fetch always calls the server. parseResponse then
 * sorts the items oldest first, appends them to the COMMENTS cache and preloads author profiles.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.rest.request.moments.CommentsRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.math.BigInteger;
import java.util.List;

public class CommentsTask extends PagedMomentsTask {
    /** Значения */
    private final String postId;
    private CommentsRequest request;

    /** Курсор передаётся прямо в запрос */
    @Override
    public MomentListTask withCursor(String cursor) {
        // Overrides the base version without calling it, so the base anchor stays null and
        // getCursor() returns null for this task; the cursor lives only in the request.
        return withStartIndex(cursor);
    }

    /** Конструктор */
    public CommentsTask(ProfileContext profile, String postId, MomentLoadListener<Moment> listener) {
        super(profile, FeedType.COMMENTS, listener);
        this.postId = postId;
        this.request = new CommentsRequest(profile);
    }

    /** Обновить признак наличия записей по кэшу; данные всегда берутся с сервера */
    List<Moment> loadFromCache() {
        try {
            List<Moment> items = getStore().getFeedCache().getList(FeedType.COMMENTS);
            if (items != null && !items.isEmpty()) {
                String cursor = getCursor();
                // With a cursor, the cache counts as continuing only if its last uid is numerically
                // below the cursor.
                items = StringHelper.isEmpty(cursor) ? items : new BigInteger(items.get(items.size() - 1).getUid()).compareTo(new BigInteger(cursor)) < 0 ? items : null;
                // Only reached when the cache had items; with cursor "200", a last uid of "150"
                // gives true and "250" gives false.
                setHasMore(items != null);
            }
        } catch (Exception ex) {
            // A uid or cursor that is not a decimal integer makes BigInteger throw; the error is
            // logged and the has-more flag keeps its previous value.
            LogWriter.logException(ex);
        }
        // Returned on every path, so the base fetch always goes on to the server request.
        return null;
    }

    /** Разобрать данные */
    protected List<Moment> parseResponse(MomentCountsEntry countsEntry) {
        List<Moment> items = parseJson(countsEntry.getItems());

        // Sorted oldest first by create date, unlike PagedMomentsTask, which sorts newest first
        // before caching.
        sortList(items, true);
        setHasMore(countsEntry.hasHighlights());
        // Appended even when the page is empty, unlike PagedMomentsTask, which skips the cache for
        // empty pages.
        getStore().getFeedCache().appendList(getFeedType(), items);
        notifyRecords(items, false);

        return items;
    }

    /** Создать запрос */
    protected MomentsBaseRequest createRequest() {
        // Reuses the request built in the constructor, so values set earlier by withOffset and
        // withStartIndex are kept, while tid, uid and timestamp are overwritten on every call.
        request.setTid(postId);
        request.setUid("");
        request.setTimestamp(1L);
        return request;
    }

    public CommentsTask withOffset(int offset) {
        // The offset is passed to setType on the shared request.
        request.setType(offset);
        return this;
    }

    public CommentsTask withStartIndex(String startIndex) {
        request.setStartIndex(startIndex);
        return this;
    }
}
