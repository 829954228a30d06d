/*
 * POSTs a raw byte payload for a speed or latency test, built directly on `AbstractRequest` with
 * an `ApiUrls` source instead of a profile context. Unlike `ChatSpeedTestRequest`, the latency
 * mode picks the URL itself, and no query parameters are sent. The reply stream is read fully into
 * a `RawResponse`.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.request.AbstractRequest;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.config.ApiUrls;
import com.zenvitor.android.rest.response.RawResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SpeedTestUploadRequest extends AbstractRequest {
	
	private ApiUrls context;
	private final EntityTypes.LatencyMode testType;
	private final byte[] body;
		
	protected Object createResponse(int status, Map header, InputStream body) throws IOException, JSONException {
		return parseResponse(status, header, body);
	}
	
	public SpeedTestUploadRequest(ApiUrls context, EntityTypes.LatencyMode testType, byte[] body) {
		this.testType = testType;
		this.body = body;
		this.context = context;
	}
		
	@Override
	public String getUrl() {
		String url = null;
		// SPEED uses `getTestSpeedUrl` and LATENCY uses `getTestLatencyUrl`. An unmatched mode
		// returns null, and a null `testType` throws `NullPointerException` in the switch.
		switch (testType) {
		case SPEED:
			url = context.getTestSpeedUrl();
			break;
		case LATENCY:
			url = context.getTestLatencyUrl();
			break;
		}
		return url;
	}

	protected RawResponse parseResponse(int status, Map<String, List<String>> header, InputStream body) throws IOException, JSONException {
		return RawResponse.create(status, readToArray(body));
	}

	@Override
	public EHttpMethod getMethod() {
		return EHttpMethod.POST;
	}

	@Override
	protected List<NameValuePair> getParams() {
		return null;
	}
	
	@Override
	protected String getContentType() {
		return "";
	}
	
	@Override
	protected void writeBody(HttpURLConnection httpUrlConnection) throws IOException {
		if (body == null)
			return;
		
		// The length is fixed from the array size before the output stream is opened, as
		// `HttpURLConnection` requires.
		httpUrlConnection.setFixedLengthStreamingMode(body.length);
		
		BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(body));
		BufferedOutputStream out = new BufferedOutputStream(httpUrlConnection.getOutputStream());
		
		byte[] buffer = new byte[8192];
		int bytesRead = -1;
		// Copies up to 8192 bytes per pass until end of stream; a 10000-byte body takes two
		// writes, 8192 then 1808.
		while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0 )
			out.write(buffer, 0, bytesRead);
		
		// The flush moves the last buffered partial chunk into the connection stream.
		out.flush();
		in.close();
	}	
}
