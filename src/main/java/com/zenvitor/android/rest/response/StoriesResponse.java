/*
 * Wraps a story-page reply whose "data" field carries JSON as text. The constructor takes the body
 * object, getData extracts the text once, and getStoryPage parses it into a StoryPage with a count
 * and a NewsMessage list, cached after the first success. A body that fails to parse is logged and
 * leaves data empty.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.NewsMessage;
import com.zenvitor.android.help_classes.MessageListCreator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoriesResponse extends ResponseJson {

    public static class StoryPage {
        private final int count;
        private final List<NewsMessage> stories;

        public StoryPage(String jSonString) throws JSONException {
            JSONObject json = new JSONObject(jSonString);
            this.count = json.optInt("count");
            this.stories = parseStories(json.optString("stories"));
        }

        public int getCount() {
            return count;
        }

        public List<NewsMessage> getStories() {
            return stories;
        }

        private List<NewsMessage> parseStories(String jsonString) throws JSONException {
            // A missing "stories" key gives "" from optString, which new JSONArray rejects, so the
            // exception reaches the caller of getStoryPage.
            JSONArray json = new JSONArray(jsonString);
            return JsonHelper.parseList(json, new MessageListCreator());
        }
    }

    private JSONObject json;
    private String data;
    private StoryPage storyPage;

    protected StoriesResponse(int code, byte[] body) {
        super(code, body);
        try {
            json = getJsonObject();
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    public String getData() {
        if (data == null) {
            if (json != null)
                data = json.optString("data", "");
            else
                data = "";
        }
        return data;
    }

    public StoryPage getStoryPage() throws JSONException {
        // A failed parse leaves storyPage null, so the next call parses again.
        if (storyPage == null)
            storyPage = new StoryPage(getData());
        return storyPage;
    }

    public static StoriesResponse create(int code, byte[] body) {
        return new StoriesResponse(code, body);
    }
}
