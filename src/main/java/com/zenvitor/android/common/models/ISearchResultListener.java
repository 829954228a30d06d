package com.zenvitor.android.common.models;

import com.zenvitor.android.common.entities.ISearchItem;

import java.util.List;

/**
 * Told of the results of a search.
 */
public interface ISearchResultListener {
	void onResults(List<ISearchItem> results);

	default void onSearchResults(List<ISearchItem> results) {
		onResults(results);
	}
}
