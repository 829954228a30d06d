/*
 * Translator that calls a public web translation site directly. Class-wide state holds the session
 * value and cookies from the site's front page, and a background thread refreshes them at most
 * once an hour. Each call first fetches a per-text token with TokenRequest, then sends
 * GoogleTranslateRequest with that token and the cookies. Calls return null or EMPTY when the
 * network config marks this path unsupported. Every failed call goes through recordFailure, which
 * forces the next refresh and counts failures in the network config.
 */
package com.zenvitor.android.servers.translate;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.central.files.EncodedAudioFileGetter;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class WebTranslator extends Translator {

	/**
	 * Starts two hours back so the first refreshCookies call passes the one-hour check.
	 */
	private static long lastRefresh = System.currentTimeMillis() - 2 * 3600 * 1000;
	private static TkkResponse cookieSession;
	private TokenResponse tkResponse;
	/**
	 * Volatile because the background task writes it while translating threads read it.
	 */
	static volatile String cookies = "";
	/**
	 * Guarded by the class lock; true while a refresh task is queued or running, so at most one
	 * runs at a time.
	 */
	private static boolean refreshing;

	public static synchronized void refreshCookies() {
		final long curTime = System.currentTimeMillis();
		// Example: with the last refresh 30 minutes ago nothing is queued, while at 61 minutes a
		// task is queued.
		if (!refreshing && (curTime - lastRefresh) > 3600 * 1000) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					TranslateRequest request = new TranslateRequest();
					try {
						cookieSession = (TkkResponse) request.send();
						// A null response or an empty session value ends the task without touching
						// the cookies or lastRefresh, so the next call retries.
						if (cookieSession == null || "".equals(cookieSession.getTkk()))
							return;

						List<String> cookiesHeader = request.responseHeaders.get("Set-Cookie");
						if (cookiesHeader == null)
							return;
						String newCookies = "";
						for (String cookie : cookiesHeader) {
							// Keeps only name=value parts and drops cookie attributes; for example
							// "A=1; expires=X; path=/; HttpOnly" adds just "A=1", and parts from
							// several headers are joined with "; ".
							for (String c : cookie.split("; ")) {
								String lowered = c.toLowerCase();
								if (lowered.indexOf("expires=") == 0)
									continue;
								if (lowered.indexOf("path=") == 0)
									continue;
								if (lowered.indexOf("domain=") == 0)
									continue;
								if (lowered.indexOf("httponly") == 0)
									continue;

								if (!TextUtils.isEmpty(newCookies))
									newCookies += "; ";
								newCookies += c;
							}

						}
						// The cookies are replaced even when the session value is rejected just
						// below.
						cookies = newCookies;
						// A session value containing '-' is dropped and lastRefresh is left
						// unchanged, so the refresh is retried on the next call.
						if ("".equals(cookieSession.getTkk()) || cookieSession.getTkk().indexOf('-') >= 0)
							cookieSession = null;
						else
							lastRefresh = curTime;
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					} finally {
						// This needs the class lock, so the reset waits until refreshCookies has
						// returned after setting refreshing to true; that assignment can never
						// overwrite it.
						synchronized (WebTranslator.class) {
							refreshing = false;
						}
					}
				}
			};
			ThreadPools.executor.execute(task);
			refreshing = true;
		}
	}

	public WebTranslator(ProfileContext profile) {
		super(profile);
		// Each construction may queue a refresh if more than an hour has passed.
		refreshCookies();
	}

	@Override
	public String translateText(String original, String from, String to) {
		String translatedText = null;
		// These early returns do not record a failure.
		if (AppConfig.instance.getNetworkConfig().isSimTransUnsup() || isBlocked())
			return translatedText;

		try {
			// Without a session value an empty string is sent; a null token response makes
			// getToken throw, which is caught and counted as a failure.
			tkResponse = (TokenResponse) new TokenRequest(cookieSession == null ? "" : cookieSession.getTkk(), original).send();
			TranslateResponse translationResponse = (TranslateResponse) new GoogleTranslateRequest(getProfile2(), false).setText(original).setSourceLang(from).setTargetLang(normalize(to)).setToken(tkResponse.getToken()).setCookie(cookies).send();
			if (translationResponse != null && translationResponse.isSuccessful() && !translationResponse.withError())
				translatedText = translationResponse.getText();
		} catch (Exception error) {
			AppLogger.logUntaggedError(error);
		}
		if (translatedText == null)
			recordFailure();
		return translatedText;
	}

	@Override
	public Translation requestTranslation(String original, String from, String to) {
		TranslateResponse translateResponse = null;
		if (AppConfig.instance.getNetworkConfig().isSimTransUnsup() || isBlocked())
			return translateResponse;

		try {
			tkResponse = (TokenResponse) new TokenRequest(cookieSession == null ? "" : cookieSession.getTkk(), original).send();
			translateResponse = (TranslateResponse) new GoogleTranslateRequest(getProfile2(), false).setText(original).setSourceLang(from).setTargetLang(normalize(to)).setToken(tkResponse.getToken()).setCookie(cookies).send();
			// Unsuccessful or error responses become null so that recordFailure runs.
			if (translateResponse != null && (!translateResponse.isSuccessful() || translateResponse.withError()))
				translateResponse = null;
		} catch (Exception error) {
			AppLogger.logUntaggedError(error);
		}
		if (translateResponse == null)
			recordFailure();
		return translateResponse;
	}

	@Override
	public TranslationResult translate(String original, String from, TranslationDispatcher.TranslationParams translationParams) {
		TranslationResult result = null;

		if (AppConfig.instance.getNetworkConfig().isSimTransUnsup() || isBlocked())
			return TranslationResult.EMPTY;

		// Empty input returns EMPTY and, since it skips the request block, is not counted as a
		// failure.
		if (StringHelper.isEmpty((CharSequence) original) || StringHelper.isEmpty((CharSequence) from)) //empty text
			result = TranslationResult.EMPTY;

		if (result == null) {
			try {
				ProfileContext profile = getProfile2();

				EncodedAudioFileGetter file = profile.getRegistry().getAudioFileGetter(getProfile2(), original, from);
				if (file.isStored())
					result = TranslationResult.ofFile(file.getFile());
				else {
					File currentFile = file.getFile();
					if (currentFile.exists())
						currentFile.delete();

					tkResponse = (TokenResponse) new TokenRequest(cookieSession == null ? "" : cookieSession.getTkk(), original).send();
					// The audio variant of the request, given currentFile as its output.
					TranslateResponse response = (TranslateResponse) new GoogleTranslateRequest(getProfile2(), true).setText(original).setSourceLang(from).setOutputFile(currentFile).setToken(tkResponse.getToken()).setCookie(cookies).send();

					// The raw response, which may be null, is passed to the caller's params before
					// it is checked.
					translationParams.setResult(response);

					if (response == null || !response.isSuccessful() || response.withError())
						result = TranslationResult.EMPTY;
					else {
						// A successful response with an audio file yields the file; otherwise its
						// audio URL is returned as text.
						if (response.getAudioFile() != null)
							result = TranslationResult.ofFile(currentFile);
						if (result == null)
							result = TranslationResult.ofText(response.getAudioUrl());
					}
				}
			} catch (Exception error) {
				AppLogger.logUntaggedError(error);
				result = TranslationResult.EMPTY;
			}
			// A stored-file hit does not count as a failure; only an EMPTY from the request path
			// does.
			if (result == null || result.equals(TranslationResult.EMPTY))
				recordFailure();
		}

		return result;
	}

	private void recordFailure() {
		// Moving lastRefresh two hours back lets refreshCookies queue a new task now, unless one
		// is already running.
		lastRefresh = System.currentTimeMillis() - 2 * 3600 * 1000;
		refreshCookies();
		final int maxFailures = 64;
		// Example: a stored count of 63 becomes 64, reaches the limit, and the current date is
		// saved with setGcDate; every later failure saves the date again as the count keeps
		// rising.
		int failures = AppConfig.instance.getNetworkConfig().getGec() + 1;
		if (failures >= maxFailures)
			AppConfig.instance.getNetworkConfig().setGcDate(Calendar.getInstance().getTime());
		AppConfig.instance.getNetworkConfig().setGec(failures);
	}

	private boolean isBlocked() {
		return false;
	}
}
