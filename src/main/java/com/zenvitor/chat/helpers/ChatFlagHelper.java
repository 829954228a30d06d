package com.zenvitor.chat.helpers;

import com.zenvitor.chat.notification.NotifierSetup;

/**
 * Text feature flags (TextFlags bits) of a message text, found by the session's bound analyzer.
 */
public class ChatFlagHelper {
	public static int toFlags(String text) {
		return NotifierSetup.getAnalyzer().detectFlags(text);
	}
}
