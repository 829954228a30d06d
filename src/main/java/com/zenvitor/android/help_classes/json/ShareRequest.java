/*
 * Carries the parameters of a share action and converts them to and from JSON: a list of image
 * strings, a maximum count, source and name-type codes, and a chat id.
 */
package com.zenvitor.android.help_classes.json;

import com.zenvitor.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareRequest {

    private List<String> images = new ArrayList<>();
    private int maxCount = 0;
    private int source = 0;
    private int nameType = 0;
    private String chatId = "";

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getNameType() {
        return nameType;
    }

    public void setNameType(int nameType) {
        this.nameType = nameType;
    }

    public int getSource() {
        return source;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public static String toJson(ShareRequest request) {
        JSONObject jroot = new JSONObject();
        try {
            // images is written only when non-empty, so an empty list reads back as the default
            // empty list.
            if (request.getImages()!= null && !request.getImages().isEmpty()) {
                JSONArray array = new JSONArray();
                for (String image: request.getImages()) {
                    array.put(image);
                }
                jroot.put("images", array);
            }
            jroot.put("maxCount", request.getMaxCount());
            jroot.put("source", request.getSource());
            jroot.put("nameType", request.getNameType());
            // A null chat id leaves out the key, because org.json's put removes a mapping whose
            // value is null; fromJson then fails at chatId and keeps "".
            jroot.put("chatId", request.getChatId());
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
        return jroot.toString();
    }

    public static ShareRequest fromJson(String json) {
        ShareRequest request = new ShareRequest();
        JSONObject jroot;
        try {
            jroot = new JSONObject(json);
            if (jroot.has("images")) {
                List<String> list = new ArrayList<>();
                JSONArray array = jroot.optJSONArray("images");
                for (int i = 0; i < array.length(); ++i) {
                    list.add(array.getString(i));
                }
                request.setImages(list);
            }
            // getInt and getString throw when a key is missing or can't be read as that type. The
            // first failure ends parsing, so later fields keep their defaults. Example: without
            // "source", maxCount is read, source and nameType stay 0, and chatId stays "".
            request.setMaxCount(jroot.getInt("maxCount"));
            request.setSource(jroot.getInt("source"));
            request.setNameType(jroot.getInt("nameType"));
            request.setChatId(jroot.getString("chatId"));
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
        return request;
    }
}
