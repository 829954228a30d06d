/*
 * Translates text into the profile's language through one of two Translator backends, blocking the
 * caller until a pooled task answers. Without version flag 4 it asks the web translator and falls
 * back to the remote one when that yields null; with the flag it asks only the remote one.
 */
package com.zenvitor.android.module.moments;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.translate.RemoteTranslator;
import com.zenvitor.android.servers.translate.Translation;
import com.zenvitor.android.servers.translate.Translator;
import com.zenvitor.android.servers.translate.WebTranslator;

import java.util.concurrent.Callable;

/**
 * Moments Translator
 */
public class MomentsTranslator extends ProfileHolder {
	private final Translator primaryServer;
	private final Translator fallbackServer;
	public MomentsTranslator(ProfileContext profile) {
		super(profile);
		primaryServer = new WebTranslator(profile);
		fallbackServer = new RemoteTranslator(profile, false);
	}

	private boolean isNewVersion() {
		return VersionInfoHandler.instance.hasFlag(4);
	}
	
	/**
	 * Example: flag unset and the web translator yields null, so the remote translator is tried
	 * next; with the flag set, a null result is returned as it is.
	 */
	public String translate(String text) {
		boolean flag = isNewVersion();
		String translatedResult = requestFrom(flag ? fallbackServer : primaryServer, text);
		if (translatedResult != null || flag)
			return translatedResult;
		return requestFrom(fallbackServer, text);
	}
	
	// The request runs in the background; the caller waits for its result.
	private String requestFrom(final Translator translator, final String text) {
		try {
		return (String) ThreadPools.executor.submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return fetchText();
			}

			public String fetchText() {
				// The result is the translation's getLanguage value when that is non-empty;
				// otherwise null.
				Translation translated = translator.requestTranslation(text, "", getProfile2().getDetails().getLanguageCode());
				if (translated != null && !StringHelper.isEmpty(translated.getLanguage()))
					return translated.getLanguage();

				return null;
			}
		}).get();
		} catch (Exception e) {
			return null;
		}
	}
}
