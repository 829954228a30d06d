/*
 * Holds five image-related strings that round-trip through JSON under keys matching their field
 * names, with a shared EMPTY instance that ignores writes.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.chat.api_client.ApiLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfo implements JsonHelper.IJson {
    /**
     * Every setter is overridden as a no-op, so this shared instance keeps all fields null,
     * toJObject on it returns an empty object, and no caller can alter it for the others.
     */
    public static final ImageInfo EMPTY = new ImageInfo() {
        @Override
        public void setImageFull(String e) {
        }
        @Override
        public void setImageFullSize(String e) {
        }
        @Override
        public void setImageThumbnail(String e) {
        }
        @Override
        public void setImageThumbnailSize(String e) {
        }
        @Override
        public void setImageHash(String e) {
        }
    };

    private String imageFull;
    private String imageFullSize;
    private String imageThumbnail;
    private String imageThumbnailSize;
    private String imageHash;

    /**
     * A null object leaves all fields null. Otherwise every field ends up a string, because
     * optString, with or without an explicit default, returns an empty string for a missing key
     * and converts non-string values such as numbers to their text.
     */
    public static ImageInfo fromJson(JSONObject object) {
        ImageInfo errorInfo = new ImageInfo();

        if (object != null) {
            errorInfo.setImageFull(object.optString("imageFull", ""));
            errorInfo.setImageFullSize(object.optString("imageFullSize"));
            errorInfo.setImageThumbnail(object.optString("imageThumbnail", ""));
            errorInfo.setImageThumbnailSize(object.optString("imageThumbnailSize"));
            errorInfo.setImageHash(object.optString("imageHash"));
        }

        return errorInfo;
    }

    public String getImageFull() {
        return imageFull;
    }

    public void setImageFull(String eCode) {
        this.imageFull = eCode;
    }

    public String getImageFullSize() {
        return imageFullSize;
    }

    public void setImageFullSize(String eCode) {
        this.imageFullSize = eCode;
    }

    public String getImageThumbnail() {
        return imageThumbnail;
    }

    public void setImageThumbnail(String eCode) {
        this.imageThumbnail = eCode;
    }

    public String getImageThumbnailSize() {
        return imageThumbnailSize;
    }

    public void setImageThumbnailSize(String eCode) {
        this.imageThumbnailSize = eCode;
    }

    public String getImageHash() {
        return imageHash;
    }

    public void setImageHash(String eCode) {
        this.imageHash = eCode;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject errorObject = new JSONObject();

        // Null fields are skipped because JSONObject.put with null removes the key, so the output
        // can have fewer than five keys; any exception is logged and the partly filled object is
        // returned.
        try {
            errorObject.put("imageFull", getImageFull());
            errorObject.put("imageFullSize", getImageFullSize());
            errorObject.put("imageThumbnail", getImageThumbnail());
            errorObject.put("imageThumbnailSize", getImageThumbnailSize());
            errorObject.put("imageHash", getImageHash());
        } catch (Exception err) {ApiLogger.log(err);}

        return errorObject;
    }
}
