/*
 * Implements IVocabBindings and owns a private map from string keys to string values, created
 * empty for each instance.
 */
package com.zenvitor.android.common.entities.vocabs;

import java.util.HashMap;
import java.util.Map;

public class LocalVocabBinding implements IVocabBindings {
	private final Map<String, String> bindings = new HashMap<String, String>();
}
