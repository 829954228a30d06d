/*
 * Builds a JSON POST to the chat index URL that asks for chat rooms. The body carries the chat
 * title under "ct" and the room ids under "crs", and the query string carries method=getChatRooms.
 * The reply bytes are wrapped in a ContactListResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.chat.contacts.ContactListResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatRoomsRequest extends JsonPostRequest{
    @Override
    protected Object createResponse(int statusCode, Map responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        // Delegates to the typed parseResponse, so callers and subclasses see the narrower
        // ContactListResponse type.
        return parseResponse(statusCode, responseHeaders, data);
    }

    public ChatRoomsRequest(ProfileSource profileSource) {
        super(profileSource);
    }

    public void setChatTitle(String value){
        putObject("ct", value);
    }

    public void setRoomIds(List<String> value){
        // The list is wrapped in a JSONArray, so the ids go out as a JSON array rather than as one
        // string.
        putObject("crs", new JSONArray(value));
    }

    @Override
    protected List<NameValuePair> getParameters() {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        addParameter(result, "method", "getChatRooms");
        return result;
    }

    protected ContactListResponse parseResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return new ContactListResponse(statusCode, data);
    }

    @Override
    public String getUrl() {
        return ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl();
    }
}
