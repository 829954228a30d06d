/*
 * Builds JSON POST bodies for the moments feature. Subclasses pick the URL and an endpoint name.
 * This class offers setters that write short keys into the body, and it turns every reply into a
 * MomentsDataResponse tagged with that endpoint name. The profile's language tools serve both as
 * the super-class context and as the config source that subclasses read URLs from. Each shown
 * subclass calls addClientType right after super, so "ct" is written before any setter runs.
 */
package com.zenvitor.android.rest.request.moments;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.controller.AccessSource;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.response.MomentsDataResponse;
import com.zenvitor.android.rest.request.JsonPostRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MomentsBaseRequest extends JsonPostRequest<MomentsDataResponse, AccessSource> {
    private ProfileContext profile;
    protected FeedType moments;

    public MomentsBaseRequest(ProfileContext profile) {
        // The profile must be non-null, because it is dereferenced here before the field is set.
        super(profile.getLanguageTools());
        this.profile = profile;
    }
    /**
     * parseResponse passes this name to MomentsDataResponse; each shown subclass returns a fixed
     * string.
     */
    public abstract String getEndpoint();

    @Override
    public AccessSource getHPContext(){
        return getAppContext();
    }

    public ProfileSource getAppContext() {
        return profile.getLanguageTools();
    }

    public void addClientType() {
        // Writes "ct" with the chat client's name, and skips it when no profile is stored.
        if (profile != null)
            putObject("ct", profile.getChatClient().getName());
    }

    public void setReason(String reason) {
        putObject("rsn", reason);
    }

    public void setVersion(int version) {
        putInt("vr", version);
    }

    public void setMySex(int mySex) {
        putInt("mysex", mySex);
    }

    public void setUidSex(int uidSex) {
        putInt("uidsex", uidSex);
    }

    public void setTid(String tid) {
        putObject("tid", tid);
    }

    public void setTimestamp(long ttp) {
        putLong("ttp", ttp);
    }

    public void setInitIndex(String initIndex) {
        // Empty index strings are left out of the body rather than sent as empty values;
        // startIndex, lastVisitDate and uid follow the same rule.
        if (!StringHelper.isEmpty(initIndex))
            putObject("initix", initIndex);
    }

    public void setPage(int pv) {
        putInt("pv", pv);
    }

    public void setStartIndex(String startIndex) {
        if (!StringHelper.isEmpty(startIndex))
            putObject("startix", startIndex);
    }

    public void setLastVisitDate(String lastVisitDate) {
        if (!StringHelper.isEmpty(lastVisitDate))
            putObject("lvdate", lastVisitDate);
    }

    public void setCount(int cnt) {
        putInt("cnt", cnt);
    }

    public void setFollows(JSONArray follows) {
        putObject("follows", follows);
    }

    public void setTimeSpan(int ts) {
        putInt("ts", ts);
    }

    public void setActionType(int atp) {
        putInt("atp", atp);
    }

    public void setLastPosts(JSONArray lastposts) {
        // Null or zero-length arrays are left out; setFilters applies the same rule to its
        // JSONObject.
        if (lastposts != null && lastposts.length() > 0)
            putObject("lastposts", lastposts);
    }

    public void setUid(String uid) {
        if (!StringHelper.isEmpty(uid))
            putObject("uid", uid);
    }

    public void setMoments(FeedType poType) {
        // Only kept in a field; unlike the other setters, nothing is written to the body here.
        this.moments = poType;
    }

    public void setFilters(JSONObject filter) {
        if (filter != null && filter.length() > 0)
            putObject("filters", filter);
    }

    public void setUids(JSONArray uids) {
        putObject("uids", uids);
    }

    public void setVersionNumber(int vr) {
        // Writes the same "vr" key as setVersion.
        putInt("vr", vr);
    }

    public void setPosts(JSONArray posts) {
        putObject("posts", posts);
    }

    public void setComments(JSONArray comments) {
        putObject("comments", comments);
    }

    public void setIds(JSONArray ids) {
        putObject("ids", ids);
    }

    public void setType(int type) {
        putInt("tp", type);
    }

    public void setLikes(JSONArray likes) {
        putObject("likes", likes);
    }

    @Override
    public MomentsDataResponse createResponse(int statusCode, Map map, byte[] byReponse) throws UnsupportedEncodingException, JSONException {
        // The headers map is not used; parsing goes through parseResponse so a subclass can
        // override it.
        return parseResponse(statusCode, map, byReponse);
    }

    public MomentsDataResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] byReponse) throws UnsupportedEncodingException, JSONException {
        // The endpoint name tells the response which moments call it belongs to.
        return new MomentsDataResponse(statusCode, byReponse, getEndpoint());
    }
}
