/*
 * The string form is "feed_" plus the constant name, and fromString matches only that form:
 * "feed_ALL" gives ALL, while "ALL" or null throws IllegalArgumentException.
 */
package com.zenvitor.android.module.moments;

/**
 * Feed type
 */
public enum FeedType {
	NONE,
	ALL,
	POPULAR,
	FOLLOWED,
	COMMENTS,
	REPORTED;

	public static FeedType fromString(String value)
			throws IllegalArgumentException {
		FeedType ret = null;
		for (FeedType s : values()) {
			if (s.toString().equals(value)) {
				ret = s;
				break;
			}
		}

		if (ret == null)
			throw new IllegalArgumentException("EFeedType - fromInt");

		return ret;
	}

	
	@Override
	public String toString() {
		return "feed_" + super.toString();
	}
}
