package com.zenvitor.chat.service;

/**
 * Extras keys and flag bits of the bundle BundleReceiver fills for one sync pass.
 */
public interface BundleKeys {
	String getTypesKey();

	String getFlagsKey();

	String getIdsKey();

	int getNewItemsFlag();

	int getIdsFlag();
}
