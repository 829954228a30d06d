/*
 * Maps a reply carrying a "proxies" list onto a private holder class with Gson. The holder is
 * built on the first getProxies call and then cached.
 */
package com.zenvitor.android.rest.response;

import com.google.gson.annotations.SerializedName;
import com.zenvitor.android.entities.profile.UProfileProxy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileProxyResponse extends GsonResponse {

	private ProxyHolder holder;

	public ProfileProxyResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException {
		super(statusCode, headers, body);
	}

	private ProxyHolder getHolder() {
		if (holder == null) {
			try {
				holder = fromJson(ProxyHolder.class);
			} catch (UnsupportedEncodingException e) {
				holder = new ProxyHolder();
			}
		}
		return holder;
	}

	public List<UProfileProxy> getProxies() {
		List<UProfileProxy> list = getHolder().proxies;
		// A missing "proxies" key leaves the Gson field null, in which case a new empty list is
		// returned but not stored.
		return list == null ? new ArrayList<UProfileProxy>() : list;
	}

	private static class ProxyHolder {
		/**
		 * Gson fills this private field by reflection, matching the JSON name given here.
		 */
		@SerializedName("proxies")
		private List<UProfileProxy> proxies;
	}
}
