/*
 * Fetches stats for one moment id and delivers them to the listener as a map keyed by uid.
 * withMomentId stores the id and writes it into the ProfilesRequest built in the constructor,
 * which createRequest returns unchanged. Reply items become UserStats objects, and deliver makes
 * sure the requested id has an entry.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.contracts.IMomentCounts;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.module.moments.data.UserStats;
import com.zenvitor.android.rest.request.ProfilesRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MomentCountsTask extends CallbackTask<IMomentCounts> {
    /**
     * Also read in deliver. It stays null until withMomentId is called, and HashMap accepts a null
     * key.
     */
    private String momentId;
    private ProfilesRequest request;

    public MomentCountsTask(ProfileContext oProfile, MomentLoadListener<IMomentCounts> oListener) {
        super(oProfile, oListener);
        request = new ProfilesRequest(oProfile);
    }

    @Override
    void deliver(MomentLoadListener<IMomentCounts> oListener, List<IMomentCounts> oList) {
        // Items sharing a uid overwrite each other, so the last one wins.
        HashMap<String, IMomentCounts> oMap = new HashMap<String, IMomentCounts>();
        for (IMomentCounts oItem : oList)
            oMap.put(oItem.getUid(), oItem);
        // When the reply lacks the requested id, an empty UserStats is added for it. For example,
        // items for uids A and B with momentId C give a map of three entries, with C holding stats
        // built from an empty JSON object.
        if (!oMap.containsKey(momentId))
            oMap.put(momentId, new UserStats(new JSONObject()));
        oListener.onMapLoaded(oMap);
    }

    @Override
    protected MomentsBaseRequest createRequest() {
        return request;
    }

    @Override
    protected List<IMomentCounts> parseResponse(MomentCountsEntry oData) {
        return parseJson(oData.getItems());
    }

    @Override
    protected JsonEntry.IListCreator<IMomentCounts> getListCreator() {
        return new JsonEntry.IListCreator<IMomentCounts>() {
            @Override
            public IMomentCounts createItem(String sKey, JSONObject j) {
                return new UserStats(j);
            }
            @Override
            public List<IMomentCounts> createList() {
                return new ArrayList<IMomentCounts>();
            }
        };
    }

    public MomentCountsTask withMomentId(String sMomentId) {
        momentId = sMomentId;
        // The id is wrapped into JSON for the request's uid list.
        request.setUids(JsonHelper.wrapString(sMomentId));
        return this;
    }
}
