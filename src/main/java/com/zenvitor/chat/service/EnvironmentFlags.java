package com.zenvitor.chat.service;

/**
 * Build and network environment switches.
 */
public interface EnvironmentFlags {
	boolean isDebugEnabled();

	boolean isTestEnvironment();

	boolean isEnabled();
}
