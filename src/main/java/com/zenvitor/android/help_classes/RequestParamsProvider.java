/*
 * Supplies the headers and body text for an outgoing request.
 */
package com.zenvitor.android.help_classes;

import java.util.Map;

public interface RequestParamsProvider {
	Map<String, String> getHeaders();
	String getBody();
}
