/*
 * Holds one string value, set at construction and only read afterward.
 */
package com.zenvitor.android.help_classes;

public class ValueWrapper {
	private String m_value;
	
	public ValueWrapper(String value) {
		m_value = value;
	}
	
	public String getValue() {
		return m_value;
	}
}
