/*
 * POSTs a raw byte payload to the chat index URL. The latency mode selects the "method" query
 * parameter. The whole reply stream is read into an array and wrapped as a `BinaryResponse`.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.rest.response.BinaryResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChatSpeedTestRequest extends BaseRequest {
	private final byte[] body;
	private final EntityTypes.LatencyMode testType;
		
	@Override
	protected Object createResponse(int status, Map header, InputStream body) throws IOException, JSONException {
		return readResponse(status, header, body);
	}
	
	public ChatSpeedTestRequest(ProfileSource context, EntityTypes.LatencyMode testType, byte[] body) {
		super(context);
		this.testType = testType;
		this.body = body;
	}
	
	@Override
	public EHttpMethod getMethod() {
		return EHttpMethod.POST;
	}

	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		String method = "";
		// SPEED maps to "testspeed" and LATENCY to "testlatency". A mode matched by neither case
		// sends "method" with the empty string it starts with.
		switch (testType) {
		case SPEED:
			method = "testspeed";
			break;
		case LATENCY:
			method = "testlatency";
			break;
		}
		addParameter(list, "method", method);
		return list;
	}
	
	@Override
	public String getUrl() {
		return ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl();
	}

	protected BinaryResponse readResponse(int status, Map<String, List<String>> header, InputStream body) throws IOException, JSONException {
		// `readToArray` drains the stream before `BinaryResponse` is created, so the entire reply
		// is held in memory.
		return BinaryResponse.create(status, readToArray(body));
	}
	
	@Override
	protected String getContentType() {
		return "";
	}
	
	@Override
	protected void writeBody(HttpURLConnection httpUrlConnection) throws IOException {
		// A null body writes nothing and leaves the connection's streaming mode untouched.
		if (body == null)
			return;
		
		// Fixed-length streaming sends the exact byte count as the content length and must be set
		// before `getOutputStream` is called.
		httpUrlConnection.setFixedLengthStreamingMode(body.length);
				
		BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(body));
		BufferedOutputStream out = new BufferedOutputStream(httpUrlConnection.getOutputStream());
		
		byte[] buffer = new byte[8192];
		int bytesRead = -1;
		// Copies in chunks of up to 8192 bytes until `read` returns -1; a 20000-byte body goes out
		// as 8192, 8192 and 3616.
		while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0 )
			out.write(buffer, 0, bytesRead);
		
		// Flushing pushes any bytes still held by the `BufferedOutputStream`, such as a final
		// partial chunk, into the connection.
		out.flush();
		in.close();
	}	
}
