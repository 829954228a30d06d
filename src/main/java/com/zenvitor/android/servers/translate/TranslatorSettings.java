/*
 * Contract for translator settings: availability, server URL, language, language validation and a
 * status listener.
 */
package com.zenvitor.android.servers.translate;

import android.util.Pair;

import com.zenvitor.android.messages.TextBuilder;

public interface TranslatorSettings {
	public boolean isAvailable();
	public String getServerUrl();
	public String getLanguage();
	public Pair<Boolean, String> validateLanguage(String language);
	public void setStatusListener(TextBuilder statusListener);
}
