/*
 * Wraps a reply that carries a single contact: create parses the body, getContact builds a
 * ChatUpdate from its "data" object, and getErrorCode reads its "er" field. Both getters read json
 * directly, so instances must come from create.
 */
package com.zenvitor.chat.responses;

import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.chat.state.ChatUpdate;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactResponse extends ResponseJson {
  private JSONObject json;

  protected ContactResponse(int nCode,
      Map<String, List<String>> aHeader, byte[] aContent) {
    super(nCode, aHeader, aContent);
  }

  public static ContactResponse create(int nCode,
      Map<String, List<String>> aHeader, byte[] aContent)
      throws UnsupportedEncodingException, JSONException {
    ContactResponse response = new ContactResponse(nCode, aHeader,
        aContent);
    response.json = parseJson(aContent);
    return response;
  }

  public ChatUpdate getContact() {
    JSONObject jsonData = json.optJSONObject("data");
    // A missing "data" object gives null, not an empty contact.
    return jsonData == null ? null : new ChatUpdate(jsonData);
  }

  public int getErrorCode() {
    // optInt gives 0 when "er" is absent or not numeric.
    return json.optInt("er");
  }
}
