package com.zenvitor.android.rest.request.query;

import com.zenvitor.android.common.help_classes.DeviceType;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * GET request whose query parameters accumulate in a list. It also adds an Authorization header
 * taken from the context.
 */
public abstract class BaseQueryRequest<T> extends GetRequest<T, ProfileSource> {

	public BaseQueryRequest(ProfileSource context) {
		super(context);
	}
	
	private List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	
	@Override
	public List<NameValuePair> getHeaders() {
		List<NameValuePair> headers = super.getHeaders();
		addParameter(headers, "Authorization", getHPContext().getAuthHeader());
		return headers;
	}
	
	@Override
	protected List<NameValuePair> getParameters(){
		return parameters;
	}
	
	@Override
	public EHttpMethod getMethod()
	{
		return EHttpMethod.GET;
	}
	
	/**
	 * Appends without replacing, so setting the same key twice sends it twice.
	 */
	protected void addQueryParameter(String key, String value) {
		parameters.add(new BasicNameValuePair(key, value));
	}
	
	/**
	 * Sets the language parameter of the request.
	 * @param langName The name of language.
	 */
	public void setLanguage(String langName) {
		addQueryParameter("language", langName);
	}
	
	/**
	 * Sets the device parameter of the request.
	 * @param device An enum for device.
	 */
	public void setDevice(My.EDeviceType device) {
		// The device flag is sent as it is; for example, a flag of 2 goes out
		// as "2".
		addQueryParameter("device", String.valueOf(DeviceType.getDeviceFlag(device)));
	}
	
	@Override
	protected Integer getAdminChannel(){
		// Non-admin requests return null rather than 0 for the admin channel.
		return (getHPContext().isAdmin()) ? 1 : null;
	}
}
