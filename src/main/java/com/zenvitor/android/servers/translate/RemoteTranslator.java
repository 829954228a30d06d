/*
 * Translator that sends its work to the app's own index URL through MethodRequest. Text goes
 * through the "translate" method and speech audio through "speak2". Each call reads the profile's
 * language tools and chat client name, and the secure flag turns off request caching. The text
 * calls return null on failure. translate returns TranslationResult.EMPTY on failure, keeps audio
 * in the file named by the profile registry, and reuses a stored file without contacting the
 * server.
 */
package com.zenvitor.android.servers.translate;

import android.util.Base64;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.servers.central.remote_files.FileWriter;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.central.files.EncodedAudioFileGetter;

import java.io.ByteArrayInputStream;
import java.io.File;

public class RemoteTranslator extends Translator {

	/**
	 * When true, every request is marked cache-disabled.
	 */
	private final boolean secure;

	public RemoteTranslator(ProfileContext profile, boolean secure) {
		super(profile);
		this.secure = secure;
	}

	@Override
	public String translateText(String original, String from, String to) {
		String result = null;
		try {
			ProfileContext profile = getProfile2();
			ProfileSource ps = profile.getLanguageTools();

			MethodRequest req = new MethodRequest(ps, ps.getChatUrls().getIndexUrl(), "translate").setInput(original).setFrom(from).setTo(normalize(to)).setContentType(profile.getChatClient().getName());
			if (secure)
				req.setCacheDisabled(secure);
			TtsResponse response = (TtsResponse) req.execute();
			// An error response and a thrown exception both leave the result null, so callers
			// cannot tell them apart.
			if (response != null && !response.withError())
				result = response.getText();

		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return result;
	}

	@Override
	public TranslationResult translate(String original, String from, TranslationDispatcher.TranslationParams translationParams) {
		TranslationResult result = null;
		// Missing text or source language returns EMPTY at once, touching neither the network nor
		// the file.
		if (StringHelper.isEmpty((CharSequence) original) || StringHelper.isEmpty((CharSequence) from)) //empty text
			result = TranslationResult.EMPTY;

		if (result == null) {
			try {
				ProfileContext profile = getProfile2();

				EncodedAudioFileGetter file = profile.getRegistry().getAudioFileGetter(getProfile2(), original, from);
				// A file already stored for this text and language is returned without a request.
				if (file.isStored())
					result = TranslationResult.ofFile(file.getFile());
				else {
					File currentFile = file.getFile();
					// A leftover file that is not marked as stored is removed first, so the new
					// download is written to a clean path.
					if (currentFile.exists())
						currentFile.delete();

					ProfileSource ps = profile.getLanguageTools();

					MethodRequest req = new MethodRequest(ps, ps.getChatUrls().getIndexUrl(), "speak2").setInput(original).setLanguage(from).setContentType(profile.getChatClient().getName());
					if (secure)
						req.setCacheDisabled(secure);
					TtsResponse response = (TtsResponse) req.execute();

					if (response == null || response.withError())
						result = TranslationResult.EMPTY;
					else {
						String encodedMp3 = response.getMp3Url();
						// getMp3Url defaults to an empty string, so a missing mp3 field skips
						// decoding instead of throwing.
						if (!encodedMp3.isEmpty()) {
							try {
								// The field carries Base64 audio bytes; a decode or write failure
								// is logged and falls through to the URL fallback below.
								byte[] mp3 = Base64.decode(encodedMp3, Base64.DEFAULT);
								ByteArrayInputStream input = new ByteArrayInputStream(mp3);
								if (FileWriter.writeToFile(input, currentFile))
									result = TranslationResult.ofFile(currentFile);
							} catch (Exception error) {
								AppLogger.logUntaggedError(error);
							}
						}

						// Example: if mp3 is empty or the write fails, the result is text holding
						// the data.url field, which may itself be empty.
						if (result == null)
							result = TranslationResult.ofText(response.getUrl());
					}
				}
			} catch (Exception error) {
				// Any failure in the file lookup or the request becomes EMPTY instead of
				// propagating.
				AppLogger.logUntaggedError(error);
				result = TranslationResult.EMPTY;
			}
		}

		return result;
	}

	@Override
	public Translation requestTranslation(String original, String from, String to) {
		TtsResponse response = null;
		try {
			ProfileContext profile = getProfile2();
			ProfileSource ps = profile.getLanguageTools();

			MethodRequest req = new MethodRequest(ps, ps.getChatUrls().getIndexUrl(), "translate").setInput(original).setFrom(from).setTo(normalize(to)).setContentType(profile.getChatClient().getName());
			if (secure)
				req.setCacheDisabled(true);
			response = (TtsResponse) req.execute();
			// The response object itself serves as the Translation; error responses are turned
			// into null.
			if (response != null && response.withError())
				response = null;
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return response;
	}
}
