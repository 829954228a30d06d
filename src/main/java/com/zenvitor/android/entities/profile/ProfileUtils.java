/*
 * Static helpers for profile setup: the local timezone offset, random per-user file names,
 * prefixed names for settings and storage paths, a check for saved travel, and a code derived from
 * the app flags.
 */
package com.zenvitor.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.authorize.PathWrapper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LiveStatusLabels;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class ProfileUtils {

	/**
	 * Gives the offset of the default zone at this moment in seconds, daylight saving included;
	 * for UTC+2, 7200000 ms becomes 7200.
	 */
	static int getTimezoneOffset() {
		Date date = new Date();
		TimeZone tz = TimeZone.getDefault();
		return tz.getOffset(date.getTime()) / 1000;
	}

	static boolean hasTravelData(ProfileContext profileContext) {
		return profileContext != null && profileContext.getDetails().getTravelCount() > 0;
	}

	/**
	 * Returns null for a null user id. With user id 42 and extension jpg, the result is u42_
	 * followed by a random UUID and .jpg; a null or empty extension drops the dot and the suffix.
	 */
	static String buildFileName(String userId, String cacheExt) {
		return userId != null ?
				TextUtils.isEmpty(cacheExt) ?
						String.format("u%s_%s", userId, UUID.randomUUID().toString()) :
						String.format("u%s_%s.%s", userId, UUID.randomUUID().toString(), cacheExt)
				: null;
	}

	public static ChatSettings createSessionConfig(String userId) {
		return new ChatSettings(prefixName(userId));
	}

	static String getUserPrefix() {
		return LiveStatusLabels.getLabel(1).toLowerCase();
	}

	/**
	 * Joins the lowercased label and the name with an underscore; createSessionConfig and
	 * getPathWrapper both build their names this way.
	 */
	static String prefixName(String name) {
		return String.format("%s_%s", getUserPrefix(), name);
	}

	/**
	 * Returns null when the flags are zero or negative or reading them fails; a flag of 12 gives
	 * 1212, reversed to 2121.
	 */
	static String getReversedCode() {
		try {
			int flag = AppConfig.instance.getFlags();
			// the number written twice, reversed
			if (flag > 0)
				return new StringBuilder(String.format(Locale.ENGLISH, "%1$d%1$d", flag)).reverse().toString();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		return null;
	}

	static PathWrapper getPathWrapper(String prefix) {
		return new PathWrapper(StoragePaths.getFilesPath(), prefixName(prefix), false);
	}
}
