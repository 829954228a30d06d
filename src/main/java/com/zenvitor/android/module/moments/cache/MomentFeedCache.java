/*
 * Caches moment lists per feed type for one profile and persists them through profile storage.
 * load fills the lists and a shared JSON object from the stored string. mergeFeed and reset
 * replace a feed's list and then queue saveAsync, which writes that feed's array into the shared
 * object and stores the whole object. load must run before any save so the shared object is set;
 * MomentCaches does this on creation.
 */
package com.zenvitor.android.module.moments.cache;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.CollectionHelper;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.servers.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MomentFeedCache extends KeyedListCache<FeedType, Moment> {

    private final Storage storage;
    private final Object lock = new Object();
    /**
     * Whole stored document, one array per feed type; set by load and updated under lock by
     * saveAsync.
     */
    private JSONObject json;

    MomentFeedCache(ProfileContext profileContext) {
        super(profileContext);
        storage = new ProfileStorage(profileContext);
        putList(FeedType.ALL, new ArrayList<Moment>());
        putList(FeedType.POPULAR, new ArrayList<Moment>());
        putList(FeedType.FOLLOWED, new ArrayList<Moment>());
        putList(FeedType.COMMENTS, new ArrayList<Moment>());
        putList(FeedType.REPORTED, new ArrayList<Moment>());
    }

    /**
     * Returns null, and saves nothing, when the feed has no list. Incoming order is kept, and
     * cached moments absent from items are dropped. Example: cached [A,B,C] with lastItemIndex 2
     * and items [B2,D,E], where B2 shares B's created date and D has an empty guid. The map holds
     * A and B, B2 adds B.assignFrom(B2), D is skipped and E is kept, giving two entries.
     */
    public List<Moment> mergeFeed(FeedType feed, List<Moment> items, int lastItemIndex) {
        // Items already among the first lastItemIndex cached moments are merged into the cached instance;
        // new items are kept only if they have content.
        List<Moment> list = listFor(feed);
        List<Moment> moments = null;
        if(list != null){
            moments = new ArrayList<Moment>();
            if(list.isEmpty()){
                for (Moment moment : items)
                    if (hasContent(moment))
                        moments.add(moment);
            }else {
                Map<String, Moment> momentMap = new HashMap<String, Moment>();
                // Math.min keeps the index inside the cached list when lastItemIndex exceeds its
                // size.
                for (int i = 0; i < Math.min(lastItemIndex, list.size()); i++)
                    momentMap.put(list.get(i).getCreatedDate(), list.get(i));
                for (Moment moment : items) {
                    Moment i1Exists = momentMap.get(moment.getCreatedDate());
                    if (i1Exists != null) {
                        moments.add(i1Exists.assignFrom(moment));
                        continue;
                    }
                    if (hasContent(moment))
                        moments.add(moment);
                }
            }
            putList(feed, moments);

            saveAsync(feed, moments);
        }
        return moments;
    }

    @Override
    public void reset(FeedType feed){
        super.reset(feed);
        saveAsync(feed, new ArrayList<Moment>());
    }

    private static boolean hasContent(Moment moment) {
        return !StringHelper.isEmpty(moment.getGuid());
    }

    public void load(){
        if(storage.isReady()) {
            try {
                // An empty or unparseable stored string becomes an empty object, so a bad save
                // degrades to empty feeds.
                json = storage.read(new CollectionHelper.Converter<JSONObject, String>() {
                    @Override
                    public JSONObject convert(String value) {
                        JSONObject json;
                        try {
                            json = StringHelper.isEmpty(value) ? new JSONObject() : new JSONObject(value);
                        } catch (Exception e) {
                            json = new JSONObject();
                        }
                        return json;
                    }
                });
                loadFromJson(json);
            } catch (Exception e) {
                AppLogger.logInfo(e);
            }
        }

        // Covers a storage that is not ready or a read that failed, so later saves have an object
        // to write into.
        if(json == null)
            json = new JSONObject();
    }

    private void saveAsync(final FeedType feed, final List<Moment> moments){
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The lock serializes saves, so two feeds writing into the shared object don't
                // interleave their store calls.
                synchronized (lock){
                    try {
                        JSONObject jObj = json;
                        jObj.put(feed.toString(), JsonHelper.toJsonArray(moments));
                        storage.store(jObj);
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                    }
                }
            }
        });
    }

    @Override
    protected JsonEntry.IListCreator<Moment> createListCreator() {
        return new JsonEntry.IListCreator<Moment>() {
            @Override
            public List<Moment> createList() {
                return new ArrayList<Moment>();
            }
            @Override
            public Moment createItem(String key, JSONObject json) {
                return new Moment(json);
            }
        };
    }
}
