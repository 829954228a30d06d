/*
 * Sends user-document edits to the chat index URL with method=editUserDocs. The constructor puts
 * the chat token from the context and the app bundle id. Documents are serialized into a "docs"
 * array, and the reply is parsed as a `UserDocumentsResponse`.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.servers.chat.JUserDocument;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.UserDocumentsResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class EditUserDocumentsRequest extends JsonPostRequest {

	@Override
	protected Object createResponse(int status, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(status, headers, body);
	}

	public EditUserDocumentsRequest(ProfileSource context) {
		super(context);
		// The chat token is read from the context when the request is built.
		putObject("ct", ((ProfileSource) getHPContext()).getChatToken());
		putObject("bundleID", My.Application.getBundleId());
	}
	
	/**
	 * Wraps the one document in a single-element list, so the "docs" array built by `setDocuments`
	 * holds only this document.
	 */
	public void addDocument(JUserDocument value) throws JSONException{
		List<JUserDocument> list = new ArrayList<JUserDocument>(1);
		list.add(value);
		setDocuments(list);
	}
	
	/**
	 * Each document is added through `toJObject` in list order. An empty list still puts "docs" as
	 * an empty array.
	 */
	public void setDocuments(List<JUserDocument> value) throws JSONException{
		JSONArray arr = new JSONArray();
		for(JUserDocument doc : value)
			arr.put(doc.toJObject());
		putObject("docs", arr);
	}
	
	@Override
	public String getUrl() {
		return ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl();
	}

	protected UserDocumentsResponse parseResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return UserDocumentsResponse.create(status, headers, body);
	}

	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		addParameter(list, "method", "editUserDocs");
		return list;
	}
}
