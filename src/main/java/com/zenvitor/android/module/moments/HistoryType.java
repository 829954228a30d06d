/*
 * Each constant carries an int code read by getValue. The string form is "history_" plus the name,
 * which fromString matches exactly; any other text throws IllegalArgumentException.
 */
package com.zenvitor.android.module.moments;

/**
 * Feed History type
 */
public enum HistoryType {
	NONE(0),
	COMMENTS(3),
	LIKES(2),
	FOLLOWS(1);
	
	/**
	 * Codes do not follow declaration order: FOLLOWS is 1 and COMMENTS is 3.
	 */
	final int value;

	private HistoryType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static HistoryType fromString(String value)
			throws IllegalArgumentException {
		HistoryType ret = null;
		for (HistoryType s : values()) {
			if (s.toString().equals(value)) {
				ret = s;
				break;
			}
		}

		if (ret == null)
			throw new IllegalArgumentException("EFeedHistoryType - fromInt");

		return ret;
	}

	@Override
	public String toString() {
		return "history_" + super.toString();
	}
}
