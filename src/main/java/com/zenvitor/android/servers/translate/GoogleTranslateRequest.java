/*
 * Builds a GET request to a public web translation service in one of two modes fixed at
 * construction: text mode returns the translation body as a string, and speech mode downloads
 * audio into a caller-supplied file. Callers chain the setters to fill in text, languages, token,
 * cookie and output file before the request runs, because getParams and parseStreamResponse read
 * those fields only when sending and parsing. The host is picked once from the push setting, and
 * the path is picked from the mode. Responses are wrapped in TranslateResponse, and a 503 on the
 * string path is also reported to analytics.
 */
package com.zenvitor.android.servers.translate;

import android.text.TextUtils;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.request.AbstractRequest;
import com.zenvitor.android.common.servers.central.remote_files.FileWriter;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.smiles.SmileTagUtils;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.session.PushTokenManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GoogleTranslateRequest extends AbstractRequest {
	private final String url;
	/**
	 * Chosen once in the constructor; it switches the URL path, the parameter set, and whether a
	 * 200 stream body is saved to a file or read as text.
	 */
	private final boolean ttsMode;
	private String sourceText;
	private String sourceLang;
	private String targetLang;
	/**
	 * Used only in speech mode, and must be set before a 200 response is parsed, because the audio
	 * stream is written into it and the same file is returned in the response.
	 */
	private File outputFile;
	/**
	 * Sent as a Cookie header only when it is non-empty.
	 */
	private String cookie;
	private String token;
	
	//<editor-fold desc="Inner Data">

	@Override
	protected Object parseResponse(int code, String body) {
		return parseStringResponse(code, body);
	}

	@Override
	protected Object parseResponse(int code, Map headers, InputStream body) throws IOException, JSONException {
		// The stream hook receives the raw body, so audio bytes can be written to a file without
		// first being converted to a string.
		return parseStreamResponse(code, headers, body);
	}
	
	public GoogleTranslateRequest(ProfileContext profileContext, boolean ttsMode) {
		this.ttsMode = ttsMode;
		// Read once here, so a later change to the push setting does not affect this instance: the
		// .com host is used when push is enabled, otherwise the .cn host.
		String serverBase = PushTokenManager.getInstance().isPushEnabled() ? "https://translate.google.com" : "https://translate.google.cn";
		// Speech mode appends "/translate_tts" to the chosen host, and text mode appends
		// "/translate_a/single".
		url = String.format(this.ttsMode ? "%s/translate_tts" : "%s/translate_a/single", serverBase);
	}
	
	@Override
	protected String getContentType() {
		return "application/x-www-form-urlencoded";
	}
	
	@Override
	public List<NameValuePair> getHeaders() {
		// A fresh list is built on every call, with fixed browser-like values; the cookie, when
		// set, is always added last.
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept","*/*"));
		headers.add(new BasicNameValuePair("Referer","https://translate.google.com/"));
		headers.add(new BasicNameValuePair("Accept-Language","en-US"));
		headers.add(new BasicNameValuePair("Accept-Encoding","gzip, deflate"));
		headers.add(new BasicNameValuePair("User-Agent","Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"));
		// TextUtils.isEmpty treats null and "" alike, so an unset cookie adds no header at all.
		if (!TextUtils.isEmpty(cookie))
			headers.add(new BasicNameValuePair("Cookie", cookie));
		return headers;
	}
	

	//</editor-fold>

	//<editor-fold desc="Setters">
	public GoogleTranslateRequest setText(final String text) throws JSONException {
		// Stored as given; smiley markers are stripped only when text-mode parameters are built,
		// and speech mode sends the text unchanged.
		this.sourceText = text;
		return this;
	}

	public GoogleTranslateRequest setSourceLang(final String sourceLang) {
		this.sourceLang = sourceLang;
		return this;
	}

	public GoogleTranslateRequest setToken(final String token) {
		this.token = token;
		return this;
	}

	public GoogleTranslateRequest setCookie(final String cookie) {
		this.cookie = cookie;
		return this;
	}

	public GoogleTranslateRequest setTargetLang(final String targetLang) {
		this.targetLang = targetLang;
		return this;
	}
	
	public GoogleTranslateRequest setOutputFile(File outputFile) {
		this.outputFile = outputFile;
		return this;
	}
	//</editor-fold>
	
	@Override
	public EHttpMethod getMethod() {
		return EHttpMethod.GET;
	}
	
	@Override
	public String getUrl() {
		return url;
	}
	
	@Override
	protected List<NameValuePair> getParams() {
		// Rebuilt from the current fields on every call, so the URL recorded by
		// parseStreamResponse matches the sent request only if no setter ran in between.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (ttsMode) {
			params.add(new BasicNameValuePair("ie", "UTF-8"));
			// In speech mode "tl" carries sourceLang, because the text is spoken in its own
			// language; targetLang is not read in this branch.
			params.add(new BasicNameValuePair("tl", sourceLang));
			params.add(new BasicNameValuePair("total", "1"));
			params.add(new BasicNameValuePair("idx", "0"));
			// sourceText must be non-null here or length() throws NullPointerException; the count
			// is in UTF-16 units, so "héllo" gives "5".
			params.add(new BasicNameValuePair("textlen", String.valueOf(sourceText.length())));
			params.add(new BasicNameValuePair("tk", token));
			params.add(new BasicNameValuePair("client", "t"));
			params.add(new BasicNameValuePair("ttsspeed", "1"));
			params.add(new BasicNameValuePair("q", sourceText));
		} else {
			params.add(new BasicNameValuePair("client", "t"));
			// A null or empty source language is sent as "auto", so the service detects the
			// language.
			params.add(new BasicNameValuePair("sl", TextUtils.isEmpty(sourceLang) ? "auto" : sourceLang));
			params.add(new BasicNameValuePair("tl", targetLang));
			params.add(new BasicNameValuePair("hl", "en-US"));
			// Each "dt" value is added as its own pair, so the list carries ten "dt" entries in
			// this order.
			params.add(new BasicNameValuePair("dt", "at"));
			params.add(new BasicNameValuePair("dt", "bd"));
			params.add(new BasicNameValuePair("dt", "ex"));
			params.add(new BasicNameValuePair("dt", "ld"));
			params.add(new BasicNameValuePair("dt", "md"));
			params.add(new BasicNameValuePair("dt", "qca"));
			params.add(new BasicNameValuePair("dt", "rw"));
			params.add(new BasicNameValuePair("dt", "rm"));
			params.add(new BasicNameValuePair("dt", "ss"));
			params.add(new BasicNameValuePair("dt", "t"));
			params.add(new BasicNameValuePair("source", "btn"));
			params.add(new BasicNameValuePair("ie", "UTF-8"));
			params.add(new BasicNameValuePair("oe", "UTF-8"));
			params.add(new BasicNameValuePair("ssel", "0"));
			params.add(new BasicNameValuePair("tsel", "0"));
			params.add(new BasicNameValuePair("kc", "0"));
			params.add(new BasicNameValuePair("tk", token));
			// Text mode sends the text with its smiley markers removed by SmileTagUtils.
			params.add(new BasicNameValuePair("q", SmileTagUtils.stripSmileMarker(sourceText)));
		}
		return params;
	}
	
	//<editor-fold desc="Inner Data">

	protected TranslateResponse parseStreamResponse(int code, Map<String, List<String>> headers, InputStream body) throws IOException, JSONException {
		// Any status other than 200 leaves this null, so callers of the stream path must handle a
		// null response.
		TranslateResponse res = null;
		if (code == 200) {
			if (ttsMode) {
				// The whole body is written to the file first; the response then carries that file
				// and the full request URL, rebuilt from getUrl and the encoded parameters.
				FileWriter.writeToFile(body, outputFile);
				res = new TranslateResponse(code, null, outputFile, getUrl() + "?" + encodeParams(getParams()));
			} else
				res = new TranslateResponse(code, readString(body));
		}
		return res;
	}
	
	protected TranslateResponse parseStringResponse(int code, String body) {
		// Only a 503 is logged, with "Auto Detect" and "Unknown" standing in for empty languages;
		// a response is still returned for every code, unlike on the stream path.
		if (code == 503) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("From", TextUtils.isEmpty(sourceLang) ? "Auto Detect" : sourceLang);
			params.put("To", TextUtils.isEmpty(targetLang) ? "Unknown" : targetLang);
			params.put("ErrorResponse", String.valueOf(code));
			AnalyticsTracker.logEventWithParams("Action Translate", params);
		}
		return new TranslateResponse(code, body);
	}

	@Override
	protected boolean isCacheable() {
		// Not cacheable, so every call goes to the network.
		return false;
	}

	@Override
	protected int getConnectTimeout() {
		// 30000 ms, i.e. 30 seconds, for both connecting and reading.
		return 30000;
	}

	@Override
	protected int getReadTimeout() {
		return 30000;
	}

//</editor-fold desc="Inner Data">
}
