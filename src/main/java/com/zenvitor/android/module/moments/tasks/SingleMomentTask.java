/*
 * Loads one Moment by key. loadFromCache returns it as a one-item list when the feed cache already
 * holds it. Otherwise the ProfilePostsRequest, whose ids were set by withKey, is executed and
 * every item in the response is parsed. deliver always reports no further pages.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.rest.request.ProfilePostsRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SingleMomentTask extends CallbackTask<Moment> {
    /** Значения */
    private String key;
    private final ProfilePostsRequest request;

    /** Конструктор */
    public SingleMomentTask(ProfileContext profile, MomentLoadListener<Moment> listener) {
        super(profile, listener);
        request = new ProfilePostsRequest(profile);
    }

    /** Разобрать данные */
    protected List<Moment> parseResponse(MomentCountsEntry countsEntry) {
        // Returns every parsed item; nothing is cached or preloaded.
        return parseJson(countsEntry.getItems());
    }

    /** Загрузить из кэша */
    List<Moment> loadFromCache() {
        // withKey has to be called before the task runs, since both this lookup and the request
        // ids come from it.
        Moment entry = getStore().getFeedCache().findItem(key);
        if (entry != null) {
            List<Moment> entries = new ArrayList<Moment>();
            entries.add(entry);
            return entries;
        }

        return null;
    }

    /** Создать запрос */
    protected MomentsBaseRequest createRequest() {
        return request;
    }

    /**
     * Sets both the cache key and the request ids, a JSON array built from this one key.
     */
    public SingleMomentTask withKey(String key) {
        this.key = key;
        request.setIds(JsonHelper.toJsonArray(key));
        return this;
    }

    /** Доставить */
    void deliver(MomentLoadListener<Moment> listener, List<Moment> items) {
        // A single lookup has no further pages, so has-more is always false.
        listener.onPageLoaded(items, false);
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
}
