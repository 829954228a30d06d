/*
 * Holds the vocab, localization language, country and interests endpoints, each resolved by
 * applyUrls against the mirror URL that ServerConfig picks for the testServer flag.
 */
package com.zenvitor.android.help_classes.config;

import com.zenvitor.android.common.help_classes.config.IUrl;
import com.zenvitor.android.common.help_classes.config.UrlsHolder;

public class VocabUrls extends UrlsHolder {
	@IUrl(path = "/v1/vocab")
	private String vocabUrl;
	@IUrl(path = "/v1/iis/LocLanguages")
	private String locLanguagesUrl;
	@IUrl(path = "/v1/iis/Country")
	private String countryUrl;
	@IUrl(path = "/v1/iis/Interests")
	private String interestsUrl;

	public VocabUrls(ServerConfig config, boolean testServer) {
		// This is the only call to applyUrls here, so the testServer choice fixes all four URLs
		// for this instance.
		applyUrls(this, config.getMirrorUrl(testServer));
	}
	
	public String getVocabUrl() {
		return vocabUrl;
	}
	public String getLocLanguagesUrl() {
		return locLanguagesUrl;
	}
	public String getCountryUrl() {
		return countryUrl;
	}
	public String getInterestsUrl() {
		return interestsUrl;
	}
}
