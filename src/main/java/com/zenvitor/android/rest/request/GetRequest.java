/*
 * Base for requests without a body: the method is GET, no content type is set, and the response
 * stream is read fully into a byte array before a subclass's byte-array createResponse parses it.
 * JsonPostRequest builds on this and swaps in a POST method and a JSON body.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.AccessSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

//вспомогательный класс без body
public abstract class GetRequest<T, V extends AccessSource> extends BaseRequest<T, V> {
    public GetRequest(V v) {
        super(v);
    }

    @Override
    protected String getContentType() {
        return null;
    }

    @Override
    public EHttpMethod getMethod() {
        return EHttpMethod.GET;
    }

    /**
     * Plain pass-through; the subclasses shown call it and append their own headers to the list it
     * returns.
     */
    @Override
    public List<NameValuePair> getHeaders() {
        return super.getHeaders();
    }

    /**
     * Final, so subclasses implement only the byte-array form; the whole response is held in
     * memory before parsing.
     */
    @Override
    protected final T createResponse(int responseCode, Map<String, List<String>> headerFields, InputStream inStream) throws IOException, JSONException {
        byte[] body = readToArray(inStream);
        return createResponse(responseCode, headerFields, body);
    }

    protected abstract T createResponse(int responseCode, Map<String, List<String>> headerFields, byte[] body) throws UnsupportedEncodingException, JSONException;
}
