/*
 * Reads a news reply in three steps: the constructor parses the body object, getData pulls the
 * "data" text out of it, and getNewsPage parses that text again into a NewsPage holding a count
 * and a message list. Both getters cache their result once it is built.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.NewsMessage;
import com.zenvitor.android.help_classes.MessageListCreator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsResponse extends JsonBodyResponse {

    private JSONObject body;
    private String data;
    private NewsPage newsPage;

    protected NewsResponse(int responseCode, byte[] body) {
        super(responseCode, body);
        try {
            this.body = parseBody();
        } catch (Exception e) {
            // A failure is only logged and leaves body null, and getData then gives "".
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Новости - поле data
     * @return JSON строка с новостями
     */
    public String getData() {
        if (data == null)
            data = body != null ? body.optString("data", "") : "";
        return data;
    }

    /**
     * Представление новостей в виде класса
     * @return страница новостей
     * @throws org.json.JSONException
     */
    public NewsPage getNewsPage() throws JSONException {
        if (newsPage == null)
            newsPage = new NewsPage(getData());
        return newsPage;
    }

    public static NewsResponse create(int responseCode, byte[] body) {
        return new NewsResponse(responseCode, body);
    }

    public static class NewsPage {

        private final int count;
        private final List<NewsMessage> news;

        public NewsPage(String data) throws JSONException {
            JSONObject json = new JSONObject(data);
            count = json.optInt("count");
            // optString returns the "news" array as its JSON text, which parseNews parses back
            // into a JSONArray. A missing "news" gives "", and parsing that throws JSONException.
            news = parseNews(json.optString("news"));
        }

        public int getCount() {
            return count;
        }

        public List<NewsMessage> getNews() {
            return news;
        }

        private List<NewsMessage> parseNews(String data) throws JSONException {
            return JsonHelper.toList(new JSONArray(data), new MessageListCreator());
        }
    }
}
