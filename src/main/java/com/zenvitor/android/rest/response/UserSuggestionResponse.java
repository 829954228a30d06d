/*
 * Turns a user-suggestion reply into a Result2 holding id, error code, profile and suggestions. If
 * the body fails to parse, the constructor logs it and leaves json null. Each helper then catches
 * the exception, logs it and keeps its starting default, so toResult returns without throwing.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserSuggestionResponse extends ResponseJson {

    public static class Result2 {
        public String userId;
        public int errorCode;
        public JSONObject userProfile;
        public List<String> suggestions;
    }

    private JSONObject json;

    public UserSuggestionResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
        super(statusCode, headers, body);
        try {
            json = getJsonObject();
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    public Result2 toResult(){
        Result2 res = new Result2();
        res.userId = parseUserId();
        res.errorCode = parseErrorCode();
        res.userProfile = parseUserProfile();
        res.suggestions = parseSuggestions();
        return res;
    }

    private String parseUserId() {
        String userId = "";
        try {
            userId = json.optString("userID");
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return userId;
    }

    private List<String> parseSuggestions() {
        List<String> suggestions = new ArrayList<>();
        try {
            // Only the single "suggestion" string is read, so the list has one element, which is
            // "" when the key is absent; the empty default list remains only when json is null.
            suggestions = Collections.singletonList(json.optString("suggestion"));
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return suggestions;
    }

    private JSONObject parseUserProfile() {
        JSONObject userProfile = new JSONObject();
        try {
            // optJSONObject gives null for a missing key, so the empty default object remains only
            // when json is null.
            userProfile = json.optJSONObject("userProfile");
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return userProfile;
    }

    private int parseErrorCode() {
        int errorCode = 0;
        try {
            // A missing "err" object makes optJSONObject return null and the chained call throw;
            // this is logged and the code stays 0.
            errorCode = json.optJSONObject("err").optInt("code", 0);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return errorCode;
    }
}
