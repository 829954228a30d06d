package com.zenvitor.chat.state.records;

/**
 * Step of a stored record change; Kind is the result an attachment item reports.
 */
public class PatchStep {
	public enum Kind {
	}
}
