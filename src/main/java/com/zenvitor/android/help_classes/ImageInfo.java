/*
 * Holds one image's URL, pixel size and sort position. It converts to and from a JSON object with
 * short keys and copies itself field by field.
 */
package com.zenvitor.android.help_classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfo {
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    private String url = "";
    private int width;
    private int height;
    private int sortOrder;

    public ImageInfo()
    {
    }

    public ImageInfo(String url, int width, int height, int sortOrder)
    {
        this.url = url;
        this.width = width;
        this.height = height;
        this.sortOrder = sortOrder;
    }


    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("w", width);
        json.put("h", height);
        json.put("sort", sortOrder);

        return json;
    }

    /**
     * Missing keys do not throw: optString gives an empty url and optInt gives 0.
     * fromJson(toJson()) carries all four fields through the keys url, w, h and sort.
     */
    public static ImageInfo fromJson(JSONObject json)
    {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.url = json.optString("url");
        imageInfo.width = json.optInt("w");
        imageInfo.height = json.optInt("h");
        imageInfo.sortOrder = json.optInt("sort");

        return imageInfo;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageInfo copy() {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.height = this.height;
        imageInfo.width = this.width;
        imageInfo.url = this.url;
        imageInfo.sortOrder = this.sortOrder;
        return imageInfo;
    }
}
