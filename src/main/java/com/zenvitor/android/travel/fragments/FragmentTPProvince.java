/*
 * Lists provinces for a travel location picker and reports every choice to an
 * OnProvinceActionListener. attachContext must be called before the view is created, because it
 * builds the adapter and stores the Context that bindViews passes to SearchInputController and
 * TravelSearchPanel. Data comes in through setLocation and setProvinces, and both call refresh.
 * refresh does nothing until a location and the list view both exist, so these setters may be
 * called before or after view creation. Typed queries go to the TravelSearchPanel, and its
 * selection changes, list taps, the current-entry view and the back button all end at the
 * listener.
 */
package com.zenvitor.android.travel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Adapter;
import android.widget.TextView;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.controllers.SearchInputController;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.travel.ActivityTravelLocation;
import com.zenvitor.android.travel.TravelSelection;
import com.zenvitor.android.travel.adapters.AdapterTravelProvince;
import com.zenvitor.android.travel.area.ProvinceArea;
import com.zenvitor.android.travel.area.TravelArea;
import com.zenvitor.android.travel.holders.SelectableEntryView;
import com.zenvitor.android.travel.holders.TravelSearchPanel;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.util.List;

public class FragmentTPProvince extends HPFragment
		implements View.OnClickListener, IFragmentBase, SelectableEntryView.OnEntrySelectedListener, TravelSearchPanel.OnSelectionChangedListener {

	// region Members
	private Context context;
	private TravelSelection location;
	private OnProvinceActionListener listener;
	private AdapterTravelProvince adapter;
	private SearchInputController searchBar;
	private TextView headerText;
	private View backButton;
	private SectionalListView listView;
	private SelectableEntryView currentSelector;
	private TravelSearchPanel provinceController;
	// endregion

	public FragmentTPProvince attachContext(Context c) {
		// The adapter is built here rather than in onCreateView, so setProvinces and the list
		// setup need attachContext to have run first.
		context = c;
		adapter = new AdapterTravelProvince(c, getProfile(), R.layout.control_icontext_next);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tpprovince, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		setupViews();
	}

	private void bindViews(View view) {
		headerText = (TextView) view.findViewById(R.id.txtHeader);
		backButton = view.findViewById(R.id.btnBack);
		searchBar = new SearchInputController(getProfile(), context, view.findViewById(R.id.pnlSearchRoot),-1);
		listView = (SectionalListView) view.findViewById(R.id.lvItems);
		currentSelector = new SelectableEntryView(getProfile(), view.findViewById(R.id.viewCurrentSelector)).setListener(this);
		// The panel gets the list view and a ViewStub for search results, and is scoped to the
		// PROVINCE level.
		provinceController = new TravelSearchPanel(context, getProfile(), this, listView,
				(ViewStub) view.findViewById(R.id.viewStubListSearch), ActivityTravelLocation.LocationLevel.PROVINCE);
	}

	private void setupViews() {
		headerText.setText(ProgramHelper.getString(R.string.choose_location));

		searchBar.setContainerVisibility(View.VISIBLE);
		searchBar.setQueryListener(new SearchInputController.QueryListener() {
			@Override
			public void onQueryChanged(String query) {
				// Each query change goes straight to the panel, and selections made there come
				// back through onSelectionChanged.
				provinceController.search(query);
			}
		});

		listView.setAdapter(adapter);

		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
			@Override
			public void onItemSelected(Adapter adapter, View view, int position, long id) {
				// Updates the shared TravelSelection in place and hands that same object to the
				// listener, so setLocation must have run before any list tap.
				location.setProvince(((AdapterTravelProvince) adapter).getItemAt(position));
				if (listener != null)
					listener.onLocationSelected(location);
			}
		});

		// Covers the case where setLocation ran before the view existed and its own refresh
		// returned early.
		refresh();
	}

	//region Search
	@Override
	public void onSelectionChanged(TravelSelection selection) {
		if (listener != null)
			listener.onLocationSelected(selection);
	}
	//endregion

	public void setListener(OnProvinceActionListener listener) {
		this.listener = listener;
	}

	public void setLocation(TravelSelection location) {
		this.location = location;
		refresh();
	}

	private void refresh() {
		// listView is only set in bindViews, so this guard also keeps provinceController and
		// currentSelector from being used before they exist.
		if (this.location == null || this.listView == null)
			return;
		this.provinceController.setSelection(location);
		TravelSelection.SelectionPath.PathItem curItem = location.getPath().getCurrentItem();
		// With no current path item the selector is GONE and takes no space; otherwise it shows
		// that item's entry.
		if (curItem != null) {
			currentSelector.bindEntry(curItem.getEntry());
			currentSelector.setVisibility(View.VISIBLE);
		}
		else
			currentSelector.setVisibility(View.GONE);
	}

	public void setProvinces(List<ProvinceArea> provinces) {
		adapter.setItems(provinces);
		// refresh does not touch the adapter; it only re-syncs the search panel and the current
		// selector with the location.
		refresh();
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getFragmentType() {
		return ActivityTravelLocation.LocationLevel.PROVINCE.value;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == backButton.getId()) {
			// Back is ignored without any feedback while no location has been set.
			if (listener != null && location != null)
				listener.onBackClicked(location);
			return;
		}
	}

	@Override
	public void onEntrySelected(TravelArea area) {
		// Passes the tapped area together with the current selection, which stays null if
		// setLocation was never called.
		if (listener != null)
			listener.onItemSelected(location, area);
	}

	//region Nested Types
	public static interface OnProvinceActionListener {
		void onLocationSelected(TravelSelection location);
		void onItemSelected(TravelSelection location, TravelArea area);
		void onBackClicked(TravelSelection location);
	}
	//endregion
}
