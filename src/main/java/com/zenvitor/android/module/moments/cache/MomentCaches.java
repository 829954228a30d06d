/*
 * Holds the two moment caches of one profile. The activity cache is built at once, while the feed
 * cache is built and loaded from storage on first request. getFeedJson reads the feed cache to
 * serialize the head of a feed.
 */
package com.zenvitor.android.module.moments.cache;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.data.Moment;

import java.util.List;

import org.json.JSONArray;

public class MomentCaches extends ProfileHolder {
    private MomentFeedCache feedCache;
    private final ActivityCache activityCache;

    public MomentCaches(ProfileContext profileContext) {
        super(profileContext);
        activityCache = new ActivityCache(profileContext);
    }

    /**
     * Synchronized so concurrent first calls create and load only one feed cache.
     */
    public synchronized MomentFeedCache getFeedCache(){
        if(feedCache == null){
            feedCache = new MomentFeedCache(getProfile2());
            feedCache.load();
        }
        return feedCache;
    }

    public ActivityCache getActivityCache() {
        return activityCache;
    }

    public JSONArray getFeedJson(FeedType feedType, int count) {
        List<Moment> topFeed = getFeedCache().firstItems(feedType, count);
        JSONArray jsonArray = new JSONArray();
        for (Moment moment : topFeed) {
            // A moment that fails to serialize is logged and left out, so the array may hold fewer
            // than count entries.
            try {
                jsonArray.put(moment.toSyncJson());
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return jsonArray;
    }
}
