package com.zenvitor.chat.service;

/**
 * Extras keys and type values of the chat state broadcasts.
 */
public interface ChatHandler extends BundleKeys {
	String getTypeKey();

	String getNameKey();

	String getIndexKey();

	String getSelectionKey();

	String getOptionKey();

	String getCountKey();

	int getStateChangedType();

	int getIdsType();

	int getSelectionType();

	int getTitleType();

	int getResetType();

	int getUpdateType();

	int getOptionValue();

	int getCount();
}
