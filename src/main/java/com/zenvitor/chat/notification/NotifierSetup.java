/*
 * Keeps one analyzer in a volatile static, so a bind on any thread is seen by later getAnalyzer
 * calls. It stays null until bound.
 */
package com.zenvitor.chat.notification;

import com.zenvitor.chat.service.text.TextAnalyzer;

/**
 * Process-wide binding of the session's text analyzer.
 */
public class NotifierSetup {
	private static volatile TextAnalyzer analyzer;

	public static void bind(TextAnalyzer textAnalyzer) {
		analyzer = textAnalyzer;
	}

	public static TextAnalyzer getAnalyzer() {
		return analyzer;
	}
}
