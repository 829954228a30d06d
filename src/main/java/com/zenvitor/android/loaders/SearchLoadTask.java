/*
 * Fetches one page of search history off the main thread and hands it to the listener on the main
 * thread. doInBackground delegates to queryResults, which subclasses may override. onPostExecute
 * delegates to deliverResults, which is final, so the listener call cannot be replaced.
 */
package com.zenvitor.android.loaders;

import android.os.AsyncTask;

import com.zenvitor.android.chat.db.SearchHistoryStore;
import com.zenvitor.android.common.entities.ISearchItem;
import com.zenvitor.android.common.models.ISearchResultListener;

import java.util.List;

public class SearchLoadTask extends AsyncTask<Void, Void,  List<ISearchItem>> {
	private ISearchResultListener listener;
	private SearchHistoryStore searchManager;
	private int pageIndex;
	
	public SearchLoadTask(ISearchResultListener listener, SearchHistoryStore sm, int pageIndex) {
		this.listener = listener;
		this.searchManager = sm;
		this.pageIndex = pageIndex;
	}
	
	@Override
    protected List<ISearchItem> doInBackground(Void... params) {
        return queryResults(params);
    }

    @Override
    protected void onPostExecute( List<ISearchItem> results) {
        deliverResults(results);
    }

	protected List<ISearchItem> queryResults(Void... params) {
		return searchManager.queryPage(pageIndex);
	}

	protected final void deliverResults(List<ISearchItem> results) {
		super.onPostExecute(results);
		// The page from queryPage reaches the listener unchanged.
		listener.onSearchResults(results);
	}
}
