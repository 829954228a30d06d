/*
 * Streams one local file as the raw application/octet-stream body of an authorized POST to a URL
 * the caller gives, and reports progress to an optional listener. Headers add device ID,
 * Authorization and bundle ID to the base set, and pairs added with addField are sent as the
 * request parameters. writeBody copies the file in 8192-byte chunks and ends with a (-1, -1)
 * progress call, which also happens when the file is missing. Connect and read timeouts are both
 * 60 seconds, and the raw reply is wrapped in a Response.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.response.Response;
import com.zenvitor.android.controller.ProfileSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FileUploadRequest extends BaseRequest {

	private final File file;
	private final IProgressListener listener;
	private final String url;
	/**
	 * Filled by addField; despite its name, these pairs are returned from getParameters and are
	 * not added to the headers.
	 */
	private List<NameValuePair> headersList = new ArrayList<>(); 

	public FileUploadRequest(ProfileSource profileSource, String url, File file, IProgressListener listener)
	{
		super(profileSource);
		this.file = file;
		this.listener = listener;
		this.url = url;
	}

	@Override
	public List<NameValuePair> getHeaders() {
		List<NameValuePair> headers = super.getHeaders();

		addParameter(headers, "DeviceID", My.Device.getDeviceId());
		addParameter(headers, "Authorization",  ((ProfileSource)getHPContext()).getAuthorization());
		addParameter(headers, "BundleID",  My.Application.getBundleId());
		
		return headers;
	}

	@Override
	public EHttpMethod getMethod() {
		return EHttpMethod.POST;
	}

	@Override
	public String getUrl() {
		return url;
	}
	
	public void addField(String name, String value) {
		headersList.add(new BasicNameValuePair(name, value));
	}

	@Override
	protected List<NameValuePair> getParameters() {
		return headersList;
	}	

	protected Response readResponse(int responseCode, Map<String, List<String>> headers, InputStream body) throws IOException, JSONException {
		return new Response(responseCode, readToArray(body));
	}

	@Override
	protected Object createResponse(int responseCode, Map headers, InputStream body) throws IOException, JSONException {
		return readResponse(responseCode, headers, body);
	}

	@Override
	protected String getContentType() {
		return "application/octet-stream";
	}

	@Override
	protected void writeBody(HttpURLConnection connection) throws IOException {
		int threshold = 50;
		if (file == null || !file.exists()){
			notifyProgress(-1, -1);
			return;
		}
		int readedTotal = 0;
		int readedTotalLocal = 0;
		int fileLen = (int) file.length();
		// Progress step: a file of at least 50 bytes reports about every fiftieth of its length.
		// For example, 1,000,000 bytes gives a 20,000-byte step, so with full 8192-byte reads a
		// callback fires every third read (24,576 bytes). A smaller file uses a 50-byte step, so
		// it gets no mid-transfer callback.
		int minFoBytesRead = fileLen >= threshold ? fileLen / threshold : threshold;
		// Fixed-length streaming must be set before the output stream is opened, and it commits
		// the connection to exactly fileLen bytes.
		connection.setFixedLengthStreamingMode(fileLen);
		BufferedInputStream wr = new BufferedInputStream(new FileInputStream(file));
		BufferedOutputStream os = null;
		byte[] bytesBuff = new byte[8192];
		int len = 0;
		try
		{
			os = new BufferedOutputStream(connection.getOutputStream());
			while ((len = wr.read(bytesBuff, 0, bytesBuff.length)) > 0)
			{
				os.write(bytesBuff, 0, len);
				readedTotal += len;
				readedTotalLocal += len;
				if (readedTotalLocal >= minFoBytesRead){
					readedTotalLocal = 0;
					notifyProgress(readedTotal, fileLen);
				}
			}
			os.flush();
			wr.close();
		}
		finally
		{
			try{wr.close();}catch (Exception err){};
			try{os.close();}catch (Exception err){};
			// Runs whether the copy finished or threw, so the listener gets (-1, -1) at the end of
			// any transfer that got past opening the file.
			notifyProgress(-1, -1);
		}
	}	
	
	private void notifyProgress(int bytesLoaded, int bytesTotal) {
		if (listener != null)
			listener.onProgress(bytesLoaded, bytesTotal);
	}	
	
	@Override
	protected int getConnectTimeout() {
		return 1000 * 60;
	}

	@Override
	protected int getReadTimeout() {
		return 1000 * 60;
	}
}
