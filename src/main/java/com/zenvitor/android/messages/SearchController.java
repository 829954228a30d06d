/*
 * Keeps a profile's recent-search history and feeds it to a list adapter. search runs on the
 * shared thread pool: it removes the current items from the store, puts the new query first
 * without a duplicate, keeps at most ten, saves them in reverse order, and then calls reload on
 * the main thread. reload starts a SearchLoadTask whose results come back through onResults, which
 * replaces the items and refreshes the adapter.
 */
package com.zenvitor.android.messages;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.zenvitor.android.adapters.AdapterSearch;
import com.zenvitor.android.chat.db.SearchHistoryStore;
import com.zenvitor.android.common.entities.ISearchItem;
import com.zenvitor.android.common.entities.SearchItem;
import com.zenvitor.android.common.models.ISearchResultListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.loaders.SearchLoadTask;
import com.zenvitor.android.servers.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchController implements ISearchResultListener {
	private final int limit;	
	/**
	 * Null when no profile is given; search and reload then do nothing.
	 */
	private SearchHistoryStore store;
	private ProfileContext profile;	
	private List<ISearchItem> items = new ArrayList<>();
	private ArrayAdapter<ISearchItem> adapter; 
	
	public SearchController(int limit, ProfileContext profile) {
		super();
		this.limit = limit;
		this.profile = profile;
		if (this.profile != null)
			this.store = this.profile.getSettings().getSearchStore();
	}
	
	public int getLimit() {
		return limit;
	}
	
	public List<ISearchItem> getItems() {
		return items;
	}

	public void setItems(List<ISearchItem> items) {
		this.items = items;
	}

	public void search(final String text){
		// Empty or whitespace-only queries are ignored before any background work starts.
		if (store == null || TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()))
			return;		
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... arg0) {				
				// Works on the shared list itself, so the insert is visible through getItems; with
				// ten or fewer entries that shared list also ends up reversed until reload
				// replaces it.
				List<ISearchItem> items = getItems();
				if (items.size() > 0){
					store.removeItems(items);					
				}

				SearchItem searchItem = new SearchItem(text, getLimit());
				// contains relies on SearchItem equality, so repeating an equal query moves it to
				// the front instead of adding a second copy.
				if (items.contains(searchItem))
					items.remove(searchItem);						
				items.add(0, searchItem);	
				
				// Example: eleven entries after the insert gives a copy of the first ten, newest
				// first, which is then reversed to oldest first for saving.
				items = items.size() > 10 ? new ArrayList<>(items.subList(0, 10)) : items;
				Collections.reverse(items);
				store.saveItems(items);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				finishSearch();
			}
			
			protected void finishSearch() {
				reload();	
			}
			
		}.executeOnExecutor(ThreadPools.executor);	
	}
	
	private void refreshAdapter(){
		// getAdapter must have run first, because adapter is created only there and is null until
		// then.
		adapter.clear();
		adapter.addAll(getItems());
		adapter.notifyDataSetChanged();
	}
	
	public ArrayAdapter<ISearchItem> getAdapter(Context context) {
		if (adapter == null)
			adapter = new AdapterSearch(context); 
		return adapter;
	}
	
	public void reload(){
		if (store != null)
			new SearchLoadTask(this, store, limit).executeOnExecutor(ThreadPools.executor);
	}
	
	@Override
	public void onResults(List<ISearchItem> result) {
		setItems(result);
		refreshAdapter();	
	}
}
