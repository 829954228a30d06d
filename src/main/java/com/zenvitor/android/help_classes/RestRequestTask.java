/*
 * Runs one URL request on an AsyncTask background thread. The stored ProfileSource, payload, code
 * and url go to UrlsRequest, and its response becomes the task result.
 */
package com.zenvitor.android.help_classes;

import android.os.AsyncTask;

import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.request.UrlsRequest;
import com.zenvitor.android.rest.response.UrlResponse;

public class RestRequestTask extends AsyncTask<RestRequestTask.RequestParams, Void, UrlResponse> {
	private ProfileSource callback;
	
	public RestRequestTask(ProfileSource callback)
	{
		this.callback = callback;
	}
	
	@Override
	protected UrlResponse doInBackground(RequestParams... params) {
		return executeRequest(params);
	}
	
	/**
	 * Reads only the first parameter object; an empty array throws outside the try. Any exception
	 * from the request is logged and null is returned.
	 */
	protected UrlResponse executeRequest(RequestParams... params)
	{
		UrlResponse response = null;
		RequestParams rp = params[0];
		try {
			// RequestParams takes code before payload, while UrlsRequest takes payload before
			// code.
			response = (UrlResponse)new UrlsRequest(this.callback, rp.getPayload(), rp.getCode(), rp.getUrl()).execute();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return response;		
	};
	
	public static class RequestParams {
		private final String url;
		private final String payload;
		private final int code;
		
		public RequestParams(int code, String payload, String url)
		{
			this.code = code;
			this.url = url; 
			this.payload = payload;
		}
		
		public String getUrl() {
			return url;
		}
		
		public String getPayload() {
			return payload;
		}
		
		public int getCode() {
			return code;
		}
	}
}
