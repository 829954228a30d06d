/*
 * Base for feeds of Moment items. It keeps the paging state (limit, anchor cursor, has-more flag,
 * sort direction) and one PostsRequest that createRequest refills from that state each time it is
 * called. Subclasses parse responses and call setHasMore. deliver then passes the stored flag to
 * the listener, first re-sorting the items oldest first when ascending order was requested. The
 * helpers sort by create date and preload author profiles for loaded records.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentInfoEntry;
import com.zenvitor.android.rest.request.PostsRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public abstract class MomentListTask extends CallbackTask<Moment> {
    /** Значения */
    private int m_limit = 10;
    private String m_anchor;
    private boolean m_hasMore;
    private boolean m_ascending = false;
    private final PostsRequest m_request;
    /**
     * Fixed at construction; it chooses the uid sent by createRequest and the flags added by
     * withFilter.
     */
    private final FeedType m_filter;

    /** Конструктор */
    MomentListTask(ProfileContext profile, FeedType filter, MomentLoadListener<Moment> listener) {
        super(profile, listener);
        m_filter = filter;
        m_request = new PostsRequest(profile);
    }

    /** Создать наборщик JSON */
    protected JsonEntry.IListCreator<Moment> getListCreator() {
        return new JsonEntry.IListCreator<Moment>() {
            @Override
            public Moment createItem(String key, JSONObject oMoment) {
                return new Moment(oMoment);
            }

            @Override
            public List<Moment> createList() {
                return new ArrayList<Moment>();
            }
        };
    }

    /** Фильтр */
    FeedType getFeedType() {
        return m_filter;
    }

    /** Создать запрос */
    protected MomentsBaseRequest createRequest() {
        m_request.addClientType();
        m_request.setType(0);
        // FOLLOWED sends the signed-in account id from getAccountId(); every other feed type sends
        // the literal "all".
        m_request.setUid(getFeedType() == FeedType.FOLLOWED ? getAccountId() : "all");
        // Sent as null when no cursor was set.
        m_request.setStartIndex(m_anchor);
        m_request.setCount(getLimit());
        return m_request;
    }

    /** Фильтр */
    public MomentListTask withFilter(MomentInfoEntry entryNfo) {
        // A null argument is replaced by a fresh MomentInfoEntry, so the feed-type flags below are
        // still applied.
        if (entryNfo == null)
            entryNfo = new MomentInfoEntry();

        if (getFeedType() == FeedType.POPULAR) {
            entryNfo.setPopular();
        }

        if (getFeedType() == FeedType.REPORTED) {
            entryNfo.setReport();
        }

        // Filters go into the request immediately, so withFilter has to be called before the task
        // runs.
        m_request.setFilters(entryNfo.toJObject());
        return this;
    }

    /** Задать лимит */
    public MomentListTask withLimit(int limit) {
        m_limit = limit;
        return this;
    }

    /** Задать курсор */
    public MomentListTask withCursor(String anchor) {
        m_anchor = anchor;
        return this;
    }

    /** Курсор */
    String getCursor() {
        return m_anchor;
    }

    /** Задать направление сортировки */
    public MomentListTask withAscending(boolean ascending) {
        m_ascending = ascending;
        return this;
    }

    /** Доставить */
    void deliver(MomentLoadListener<Moment> listener, List<Moment> items) {
        // Re-sorts only when ascending order was requested; otherwise items keep the order
        // parseResponse left them in.
        if (m_ascending)
            sortList(items, true);
        listener.onPageLoaded(items, hasMore());
    }

    /** Есть ли ещё записи */
    protected boolean hasMore() {
        return m_hasMore;
    }
    protected void setHasMore(boolean hasMore) {
        m_hasMore = hasMore;
    }

    /** Лимит */
    public int getLimit() {
        return m_limit;
    }

    /** Отсортировать по дате создания */
    void sortList(List<Moment> records, final boolean ascending) {
        Collections.sort(records, new Comparator<Moment>() {
            public int compare(Moment arg0, Moment arg1) {
                // Ascending compares the first argument to the second; descending swaps the
                // operands, so the newest items come first.
                return ascending ? arg0.getCreateDate().compareTo(arg1.getCreateDate()) : arg1.getCreateDate().compareTo(arg0.getCreateDate());
            }
        });
    }


    /** Предзагрузить профили авторов */
    void notifyRecords(Collection<Moment> records, boolean enabledSplit) {
        // Nothing is preloaded for an empty list or when no record has a non-empty guid.
        if (!records.isEmpty()) {
            Collection<String> ids = collectIds(records);
            if (ids.size() > 0)
                getSettings().preloadProfiles(ids, enabledSplit);
        }
    }
}
