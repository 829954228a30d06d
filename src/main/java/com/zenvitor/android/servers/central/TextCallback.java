/*
 * Callback that receives a single string of text.
 */
package com.zenvitor.android.servers.central;

public interface TextCallback {
	void onTextReceived(String text);
}
