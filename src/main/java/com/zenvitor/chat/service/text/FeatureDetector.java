package com.zenvitor.chat.service.text;

/**
 * Finds the features of a text as TextFlags bits.
 */
public interface FeatureDetector {
	int detect(String text);
}
