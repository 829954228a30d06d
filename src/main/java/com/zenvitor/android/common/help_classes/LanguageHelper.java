package com.zenvitor.android.common.help_classes;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Language codes and locales: "en", "de", or with a region for Chinese, "zh-CN" (simplified)
 * and "zh-TW" (traditional).
 */
public class LanguageHelper {

	/**
	 * Who may use a language: everyone, or only in developer mode.
	 */
	public enum ELanguagePermission {
		NONE,
		DEVELOPER_MODE
	}

	public static final String FALLBACK_LANGUAGE = "en";
	public static final String CHINESE_LANGUAGE = "zh-CN";
	public static final String TAIWAN_LANGUAGE = "zh-TW";

	/**
	 * Locales written in simplified Chinese.
	 */
	public static final Set<Locale> chineseLocales = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
			Locale.CHINA, new Locale("zh"), new Locale("zh", "SG"))));

	/**
	 * Locales written in traditional Chinese.
	 */
	public static final Set<Locale> taiwanLocales = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
			Locale.TAIWAN, new Locale("zh", "HK"), new Locale("zh", "MO"))));

	/**
	 * Languages written in Cyrillic, whose speakers are offered Russian where their own language is
	 * missing.
	 */
	public static final Set<String> cyrillicLanguages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
			"ru", "uk", "be", "bg", "kk", "ky", "mk", "mn", "sr", "tg")));

	/**
	 * "zh-CN" or "zh_CN" gives language zh with region CN; "en" gives language en alone.
	 */
	public static Locale parseLocale(String code) {
		if (TextUtils.isEmpty(code))
			return Locale.getDefault();
		String[] parts = code.split("[-_]");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public static String getFallbackLanguage() {
		return FALLBACK_LANGUAGE;
	}

	public static String getChineseLanguage() {
		return CHINESE_LANGUAGE;
	}

	/**
	 * The locale the device is set to, whatever locale the app uses.
	 */
	public static Locale getDeviceLocale() {
		return Resources.getSystem().getConfiguration().locale;
	}

	/**
	 * The language code of a locale: "zh-CN" or "zh-TW" for Chinese, else its language.
	 */
	private static String getLanguageCode(Locale locale) {
		if (chineseLocales.contains(locale))
			return CHINESE_LANGUAGE;
		if (taiwanLocales.contains(locale))
			return TAIWAN_LANGUAGE;
		return locale.getLanguage();
	}

	/**
	 * The language code of the default locale.
	 */
	public static String getDefaultLanguage() {
		return getLanguageCode(Locale.getDefault());
	}

	public static String getDefaultLangCode() {
		return getDefaultLanguage();
	}

	/**
	 * The language code of the device's locale.
	 */
	public static String getCurrentLanguage() {
		return getLanguageCode(getDeviceLocale());
	}

	public static String getLocalLanguage() {
		return getCurrentLanguage();
	}
}
