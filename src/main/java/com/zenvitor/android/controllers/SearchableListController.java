/*
 * Inflates a list with an optional search panel, filters the supplied sectional adapter as the
 * query changes, and passes clicked items to an ItemSelectListener. The search box reaches the
 * adapter only through onQueryChanged, which calls adapter.filter. setAdapter must therefore run
 * before the user can type, and item clicks also read from that adapter.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

public class SearchableListController extends SectionalListView.ItemClickHandler {

	private Context context;
	private View view;
	private SectionalListView listView;
	private int searchMode;
	private SectionalListView.SectionalListAdapter adapter;
	private SearchInputController searchBox;
	private final ItemSelectListener listener;
	private ProfileContext profile;
	
	public SearchableListController(ProfileContext profile, Context context, ItemSelectListener listener, int searchMode){
		this.context = context;
		this.searchMode = searchMode;
		this.listener = listener;
		this.profile = profile;
		view = LayoutInflater.from(this.context).inflate(R.layout.control_list_search, null);
		setupList();
	}
	
	public View getView(){
		return view;
	}
	
	private void setupList(){		
		listView = (SectionalListView) view.findViewById(R.id.lvItems);
		listView.setOnItemClickListener(this);
		// a search mode of -1 hides the search panel
		if (searchMode != -1){
			// Any other value is passed on to SearchInputController as its mode.
			searchBox = new SearchInputController(profile, context, view.findViewById(R.id.pnlSearchRoot), searchMode);
			searchBox.setContainerVisibility(View.VISIBLE);
			searchBox.setQueryListener(new SearchInputController.QueryListener() {
				@Override
				public void onQueryChanged(String textSearch) {
					adapter.filter(textSearch);
				}
			});
		}else{
			view.findViewById(R.id.pnlSearchRoot).setVisibility(View.GONE);
		}
	}
	
	public void setAdapter(SectionalListView.SectionalListAdapter adapter){
		this.adapter = adapter;
		listView.setAdapter(this.adapter);
	}

	@Override
	public void onItemSelected(Adapter parent, View view, int position, long id) {
		// The position is resolved against the adapter stored by setAdapter, not against the
		// parent argument.
		SectionalListView.SectionItem item = adapter.getItemAt(position);
		// With no listener, a click is looked up but goes nowhere.
		if (listener != null){
			listener.onItemSelected(item);
		}
	}
	
	public interface ItemSelectListener{
		void onItemSelected(SectionalListView.SectionItem item);
	}
	
}
