package com.zenvitor.android.common.models.vocabs;

/**
 * Whether a vocab's translation into a language is shown.
 */
public enum EVocabTranslationState {
	DISABLE(0),
	ENABLE(1);

	private final int value;

	EVocabTranslationState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * DISABLE for any value but ENABLE's.
	 */
	public static EVocabTranslationState fromValue(int value) {
		return value == ENABLE.value ? ENABLE : DISABLE;
	}
}
