/*
 * Keeps a moment's like data: total counts per like type under "likes", the user's own likes under
 * "mylikes", and a comment count. The maps are built lazily, and toggleLike changes both maps and
 * then writes them back.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.chat.data.ChatTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MomentLikes extends JsonEntry {
    public static MomentLikes empty() {
        return new MomentLikes(new JSONObject());
    }

    MomentLikes(JSONObject json) {
        super(json);
    }

    private Map<String, Integer> likes;
    private Map<String, Integer> myLikes;
    private Long comments;
    private SimpleDateFormat dateFormat = ChatTime.createDateTimeFormat();

    public Map<String, Integer> getLikes() {
        if (likes == null) {
            // A missing "likes" gives an empty HashMap, which is cached and then changed in place
            // by toggleLike.
            if (has("likes"))
                likes = JsonHelper.toIntMap(getObject("likes"));
            else
                likes = new HashMap<String, Integer>();
        }
        return likes;
    }

    public long getComments() {
        if (comments == null)
            comments = optLong("comments", 0L);
        return comments;
    }

    public Map<String, Integer> getMyLikes() {
        if (myLikes == null) {
            if (has("mylikes"))
                myLikes = JsonHelper.toIntMap(getObject("mylikes"));
            else
                myLikes = new HashMap<String, Integer>();
        }
        return myLikes;
    }

    // Drops the user's current likes from the totals; adds the given type unless it was the last one dropped.
    public void toggleLike(int likeType) {
        String type = String.valueOf(likeType);
        Map<String, Integer> aMyLikes = getMyLikes();
        Map<String, Integer> aLikes = getLikes();
        // The keys are copied first because clearing the map would also empty its keySet view.
        List<String> aMyLikeKeys = new ArrayList<String>(aMyLikes.keySet());
        aMyLikes.clear();
        boolean beChecked = true;
        for (String key : aMyLikeKeys) {
            // Overwritten on each pass, so only the last key decides whether the type is added
            // back.
            beChecked = !key.equals(type);
            Integer likesCount = aLikes.get(key);
            if (likesCount != null) {
                Integer likesCountLocal = Integer.valueOf(likesCount.intValue() - 1);
                // A count that falls to 0 or below is removed rather than stored.
                if (likesCountLocal.intValue() > 0)
                    aLikes.put(key, likesCountLocal);
                else
                    aLikes.remove(key);
            }
        }

        // Example: likes {"1":3,"2":1} with mylikes {"2":1}. toggleLike(1) removes "2", then gives
        // likes {"1":4} and mylikes {"1":1}. Calling toggleLike(2) on the first state would only
        // remove "2".
        if (beChecked) {
            aMyLikes.put(type, 1);
            Integer likesCount = aLikes.get(type);
            if (likesCount == null)
                likesCount = 0;
            aLikes.put(type, likesCount.intValue() + 1);
        }

        put("likes", aLikes);
        put("mylikes", aMyLikes);
    }
}
