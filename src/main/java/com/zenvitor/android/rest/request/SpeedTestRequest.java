/*
 * Runs one network speed or latency probe. It POSTs a payload the caller supplies to the URL that
 * DeviceUrls gives for the chosen test type, and wraps the raw reply bytes in a BytesResponse. The
 * request has no parameters and an empty content type string, and writeBody streams the payload in
 * 8192-byte chunks.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.entities.EntityTypes.LatencyMode;
import com.zenvitor.android.help_classes.config.DeviceUrls;
import com.zenvitor.android.rest.response.BytesResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SpeedTestRequest extends BaseRequest
{

    private DeviceUrls urls;
    private final LatencyMode testType;
    private final byte[] body;

    public SpeedTestRequest(ProfileSource accessSource, DeviceUrls urls, LatencyMode testType, byte[] body) {
        super(accessSource);
        this.body = body;
        this.testType = testType;
        this.urls = urls;
    }

    @Override
    public String getUrl() {
        String url = null;
        // testType must not be null, since switching on a null enum throws NullPointerException; a
        // value that matches neither case leaves the URL null.
        switch(testType) {
            case SPEED:
                url = this.urls.getTestSpeedUrl();
                break;
            case LATENCY:
                url = this.urls.getTestLatencyUrl();
                break;
        }
        return url;
    }

    protected BytesResponse readResponse(int responseCode, Map<String, List<String>> headers, InputStream body) throws IOException, JSONException {
        return BytesResponse.create(responseCode, readToArray(body));
    }

    @Override
    protected Object createResponse(int responseCode, Map headers, InputStream body) throws IOException, JSONException {
        return readResponse(responseCode, headers, body);
    }

    @Override
    public EHttpMethod getMethod() {
        return EHttpMethod.POST;
    }

    @Override
    protected List<NameValuePair> getParameters() {
        return null;
    }

    @Override
    protected String getContentType() {
        return "";
    }

    @Override
    protected void writeBody(HttpURLConnection connection) throws IOException {
        // A null body writes nothing and leaves the connection's streaming mode unset.
        if (body != null){
            // Fixed-length mode is set from body.length before the output stream is opened, so the
            // bytes written must match it exactly.
            connection.setFixedLengthStreamingMode(body.length);
            BufferedInputStream wr = new BufferedInputStream(new ByteArrayInputStream(body));
            BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
            byte[] bytesBuff = new byte[8192];
            int len = 0;
            // The loop stops when read returns -1, once the in-memory payload is used up.
            while ((len = wr.read(bytesBuff, 0, bytesBuff.length)) > 0)
                os.write(bytesBuff, 0, len);
            os.flush();
            wr.close();
        }
    }

}
