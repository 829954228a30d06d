/*
 * Its apply method returns null for any text it receives.
 */
package com.zenvitor.android.messages;

public class StringFilter {

	public String apply(String text) {
		return null;
	}
}
