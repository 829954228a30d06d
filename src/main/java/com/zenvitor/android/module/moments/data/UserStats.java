/*
 * Exposes a user's counters from JSON through IMomentCounts, reading each key on first call and
 * caching it.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.module.moments.contracts.IMomentCounts;

import org.json.JSONObject;

public class UserStats extends JsonEntry implements IMomentCounts {
    private String uid;
    private Integer postCount;
    private Integer followingCount;
    private Integer followerCount;

    public UserStats(JSONObject json) {
        super(json);
    }

    @Override
    public String getUid() {
        if (uid == null)
            uid = getString("uid");
        return uid;
    }

    @Override
    public Integer getPhotoCount() {
        // getPhotoCount returns the "post" value.
        if (postCount == null)
            postCount = getInt("post");
        return postCount;
    }

    @Override
    public Integer getVideoCount() {
        // getVideoCount returns the "following" value.
        if (followingCount == null)
            followingCount = getInt("following");
        return followingCount;
    }

    @Override
    public Integer getTextCount() {
        // getTextCount returns the "follower" value.
        if (followerCount == null)
            followerCount = getInt("follower");
        return followerCount;
    }
}
