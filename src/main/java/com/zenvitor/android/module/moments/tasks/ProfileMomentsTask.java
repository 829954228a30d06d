/*
 * Loads profile history entries of one HistoryType through a HistoryRequest, backed by the
 * activity cache. loadFromCache returns the cached list for the filter unless it is empty, refresh
 * was requested, or a cursor is set and the last entry's date text does not sort below it.
 * Otherwise fetch calls the server, and parseResponse stores the entries in the cache and preloads
 * the authors' profiles. Entries are stored with appendTo when refreshing and with appendList
 * otherwise. The task keeps its own cursor and has-more flag, and deliver reports that flag to the
 * listener.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.HistoryType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.module.moments.data.MomentEntry;
import com.zenvitor.android.rest.request.moments.HistoryRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class ProfileMomentsTask extends CallbackTask<MomentEntry> {
    /** Значения */
    private boolean hasMore;
    /**
     * When true, the cache is skipped on read and new items are written through appendTo.
     */
    private boolean refresh;
    private final HistoryType filter;
    private final HistoryRequest request;
    private String cursor;

    /** Конструктор */
    public ProfileMomentsTask(ProfileContext profile, MomentLoadListener<MomentEntry> listener, HistoryType filter) {
        super(profile, listener);
        this.filter = filter;
        this.request = new HistoryRequest(profile);
    }

    /** Доставить */
    void deliver(MomentLoadListener<MomentEntry> listener, List<MomentEntry> items) {
        listener.onPageLoaded(items, hasMore());
    }

    /** Создать запрос */
    protected MomentsBaseRequest createRequest() {
        request.addClientType();

        request.setType(getFilter().getValue());
        // The first cached entry's date text becomes the init index; with an empty cache none is
        // set here.
        MomentEntry last = getStore().getActivityCache().firstItem(getFilter());
        if (last != null)
            request.setInitIndex(last.getLastDateText());

        // Sent as null when no cursor was given.
        request.setStartIndex(cursor);

        return request;
    }

    /** Фильтр */
    private HistoryType getFilter() {
        return filter;
    }

    /** Загрузить из кэша */
    List<MomentEntry> loadFromCache() {
        List<MomentEntry> entries;
        boolean hasMore;
        try {
            entries = getStore().getActivityCache().getList(getFilter());
            // refresh forces a server call even when the cache has entries.
            if (entries == null || entries.isEmpty() || refresh)
                return null;
            String cursor = getCursor();
            // Compared as strings, character by character: with cursor "10", a last date text of
            // "09" keeps the cache and "11" discards it.
            entries = StringHelper.isEmpty(cursor) ? entries : entries.get(entries.size() - 1).getLastDateText().compareTo(cursor) < 0 ? entries : null;
            hasMore = entries != null;
        } catch (Exception ex) {
            // A null date text on the last entry throws above; returning null sends fetch to the
            // server.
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
    protected List<MomentEntry> parseResponse(MomentCountsEntry countsEntry) {
        List<MomentEntry> items = parseJson(countsEntry.getItems());

        // If parseJson yields null, has-more and the cache stay unchanged and null is returned.
        if (items != null) {
            setHasMore(countsEntry.hasHighlights());
            // Refreshing calls appendTo with the page size as its third argument; a normal load
            // calls appendList.
            if (refresh)
                getStore().getActivityCache().appendTo(getFilter(), items, items.size());
            else
                getStore().getActivityCache().appendList(getFilter(), items);
            // Unlike MomentListTask, this preloads through preloadAll, which takes no split flag.
            notifyRecords(items);
        }

        return items;
    }

    /** Создать наборщик JSON */
    protected JsonEntry.IListCreator<MomentEntry> getListCreator() {
        return new JsonEntry.IListCreator<MomentEntry>() {
            @Override
            public MomentEntry createItem(String key, JSONObject oMoment) {
                return new MomentEntry(oMoment);
            }

            @Override
            public List<MomentEntry> createList() {
                return new ArrayList<MomentEntry>();
            }
        };
    }

    public ProfileMomentsTask withCursor(String cursor) {
        this.cursor = cursor;
        return this;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /** Задать наличие ещё записей */
    protected void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** Курсор */
    private String getCursor() {
        return cursor;
    }

    /** Предзагрузить профили авторов */
    private void notifyRecords(Collection<MomentEntry> records) {
        if (!records.isEmpty()) {
            Collection<String> ids = collectIds(records);
            if (ids.size() > 0)
                getSettings().preloadAll(ids);
        }
    }

    public ProfileMomentsTask withLimit(int limit) {
        // Written into the request at once; this class sets no default count.
        request.setCount(limit);
        return this;
    }

    public ProfileMomentsTask withRefresh(boolean refresh) {
        this.refresh = refresh;
        return this;
    }
}
