/*
 * Base for replies whose body is a JSON object. The object is reached through the static
 * parseJsonBody, or through the instance parseBody, which applies it to this response's bytes.
 */
package com.zenvitor.android.rest.response;

import android.text.TextUtils;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.rest.response.Response;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonBodyResponse extends Response {

    protected JsonBodyResponse(int responseCode, byte[] body) {
        super(responseCode, body);
    }

    protected JsonBodyResponse(int responseCode, String msg) {
        super(responseCode, msg);
    }

    public static JSONObject parseJsonBody(byte[] body) throws UnsupportedEncodingException, JSONException {
        JSONObject json = null;
        // body must not be null, since its length is read first. An empty array, or bytes that
        // decode to empty text, give null.
        if (body.length != 0) {
            String text = null;
            try {
                text = Response.bodyAsString(body);
                if (!TextUtils.isEmpty(text)) {
                    // The text is logged only while network logging is on.
                    LogWriter.logIf(AppConfig.instance.getNetworkConfig().isLogEnabled(), text);
                    json = new JSONObject(text);
                }
            } catch (Exception e) {
                try {
                    LogWriter.logInfo(String.format("JSON - %s", Response.bodyAsString(body)));
                } catch (Exception ignore) {

                }
                LogWriter.logException(e);
                // After logging, parsing is retried on the bytes decoded with the platform default
                // charset. If that also fails, the JSONException leaves the method.
                json = new JSONObject(new String(body));
            }
        }
        return json;
    }

    protected JSONObject parseBody() throws UnsupportedEncodingException, JSONException {
        return parseJsonBody(getBody());
    }

}
