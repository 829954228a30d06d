/*
 * Lets a fragment say whether it supports search and receive search text.
 */
package com.zenvitor.android.common.ui.interfaces;

public interface IFragmentSearch {
	public boolean isSearchable();
	public void setSearchText(String text);
}
