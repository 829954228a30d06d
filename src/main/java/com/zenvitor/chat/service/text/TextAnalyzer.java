package com.zenvitor.chat.service.text;

/**
 * Detects the features of a message text as TextFlags bits.
 */
public interface TextAnalyzer {
	int detectFlags(String text);
}
