package com.zenvitor.android.loaders.messages;

/**
 * Which way a message load runs from the loaded range: towards older or newer messages. Passed
 * in load arguments as the ordinal under "Direction".
 */
public enum MessageDirection {
	BACKWARD,
	FORWARD
}
