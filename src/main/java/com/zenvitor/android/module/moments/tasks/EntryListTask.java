/*
 * Fetches a list of id-and-date entries through a FollowsRequest created once per task. Some
 * builder methods store values that createRequest copies into the request at fetch time (mode,
 * cursor); others write straight into the request (target, label, limit). parseResponse records
 * the server's has-more flag in a field that deliver later passes to onPageLoaded. The order of
 * these steps comes from CallbackTask.run, which fetches before it posts delivery.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.contracts.IdAndDate;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.module.moments.data.MomentStatusEntry;
import com.zenvitor.android.rest.request.moments.FollowsRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EntryListTask extends CallbackTask<IdAndDate> {
    /** Значения */
    private int mode;
    /**
     * Stays false until a response is parsed, so a disabled task reports no more pages.
     */
    private boolean hasMore = false;
    private int offset = 0;
    private String cursor;
    private FollowsRequest request;

    /** Конструктор */
    public EntryListTask(ProfileContext profile, MomentLoadListener<IdAndDate> listener) {
        super(profile, listener);
        this.request = new FollowsRequest(profile);
    }

    /** Создать запрос */
    protected MomentsBaseRequest createRequest() {
        // mode defaults to 0, the same value latestFirst sets.
        request.setType(mode);
        request.setUid(cursor);
        request.setVersionNumber(offset);
        return request;
    }

    public EntryListTask withOrder(String id) {
        // Stored for later and sent as the request uid when createRequest runs.
        this.cursor = id;
        return this;
    }

    public EntryListTask latestFirst() {
        mode = 0;
        return this;
    }

    public EntryListTask oldestFirst() {
        mode = 1;
        return this;
    }

    public EntryListTask withTarget(String id) {
        // Written into the request at once, unlike withOrder, whose value is copied only when
        // createRequest runs.
        request.setStartIndex(id);
        return this;
    }

    public EntryListTask withLabel(String label) {
        request.setInitIndex(label);
        return this;
    }

    public EntryListTask withLimit(int limit) {
        request.setCount(limit);
        return this;
    }

    /** Доставить */
    void deliver(MomentLoadListener<IdAndDate> listener, List<IdAndDate> items) {
        listener.onPageLoaded(items, hasMore);
    }

    /** Разобрать данные */
    protected List<IdAndDate> parseResponse(MomentCountsEntry countsEntry) {
        // Saved for deliver, which runs later inside the posted ValueTask.
        hasMore = countsEntry.hasHighlights();
        return parseJson(countsEntry.getItems());
    }

    /** Создать наборщик JSON */
    protected JsonEntry.IListCreator<IdAndDate> getListCreator() {
        return new JsonEntry.IListCreator<IdAndDate>() {
            @Override
            public IdAndDate createItem(String key, JSONObject oMoment) {
                // Each JSON object becomes a MomentStatusEntry, used through its IdAndDate type;
                // the key argument is not used.
                return new MomentStatusEntry(oMoment);
            }

            @Override
            public List<IdAndDate> createList() {
                return new ArrayList<IdAndDate>();
            }
        };
    }
}
