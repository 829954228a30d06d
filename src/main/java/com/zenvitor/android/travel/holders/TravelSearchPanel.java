/*
 * Search panel for one location level. The result list is inflated from a ViewStub only on first
 * use. An empty query hides the list, shows the empty view and clears the items. A non-empty query
 * runs a TravelRequestTask on the shared executor, filtered by the current selection's country
 * code, province and city names, and drops replies whose keywords no longer match the latest
 * query. Tapping a result stores the area into the selection at its own level and notifies the
 * listener. setSelection must be called before a non-empty search or a tap.
 */
package com.zenvitor.android.travel.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.travel.ActivityTravelLocation;
import com.zenvitor.android.travel.TravelSelection;
import com.zenvitor.android.travel.adapters.AdapterTravelSearchArea;
import com.zenvitor.android.travel.area.CityArea;
import com.zenvitor.android.travel.area.CityCountyArea;
import com.zenvitor.android.travel.area.CountryArea;
import com.zenvitor.android.travel.area.ProvinceArea;
import com.zenvitor.android.travel.area.TravelArea;
import com.zenvitor.android.travel.places.AreaSearchResponse;
import com.zenvitor.android.travel.places.SearchAreaRequest;
import com.zenvitor.android.travel.tasks.TravelRequestTask;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

public class TravelSearchPanel extends ProfileHolder implements AdapterView.OnItemClickListener {

	private final Context context;
	private final OnSelectionChangedListener listener;
	private final View emptyView;
	private final ViewStub stub;
	private final ActivityTravelLocation.LocationLevel level;
	private TravelSelection selection;
	private ListView listView;
	private AdapterTravelSearchArea adapter;

	public TravelSearchPanel(Context context
			, ProfileContext rm
			, OnSelectionChangedListener listener
			, View emptyView
			, ViewStub stub
			, ActivityTravelLocation.LocationLevel level) {
		super(rm);
		this.context = context;
		this.listener = listener;
		this.emptyView = emptyView;
		this.stub = stub;
		this.level = level;
	}

	/**
	 * Both lazy getters call initListView, which sets adapter and listView together, so whichever
	 * getter runs first prepares both and the stub is inflated only once.
	 */
	private AdapterTravelSearchArea getAdapter() {
		if (adapter == null) {
			initListView();
		}
		return adapter;
	}

	private ListView getListView() {
		if (listView == null) {
			initListView();
		}
		return listView;
	}

	/**
	 * ViewStub.inflate replaces the stub in its parent and can be called only once, which is why
	 * this runs only from the null-guarded getters.
	 */
	private void initListView() {
		adapter = new AdapterTravelSearchArea(context
				, getProfile2()
				, R.layout.control_icontext_next
				, level == ActivityTravelLocation.LocationLevel.COUNTRY);
		listView = (ListView) stub.inflate();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Always holds the latest query; replies are checked against it so a slow reply for an older
	 * query cannot overwrite newer results.
	 */
	private String query;
	public void search(String query) {
		this.query = query;
		if (TextUtils.isEmpty(this.query)) {
			getListView().setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			getAdapter().setItems(new ArrayList<TravelArea>());
		} else {
			new TravelRequestTask() {
				@Override
				protected void onPostExecute(AreaSearchResponse o) {
					handleResult(o);
				}

				protected void handleResult(AreaSearchResponse resp) {
					super.onPostExecute(resp);
					try {
						// Null or failed replies leave the list, the empty view and the items
						// unchanged.
						if (resp == null || !resp.isSuccessful())
							return;
						// ignore responses that belong to an outdated query
						if (resp.getKeywords() == null || !resp.getKeywords().equals(TravelSearchPanel.this.query))
							return;
						emptyView.setVisibility(View.GONE);
						getListView().setVisibility(View.VISIBLE);

						ArrayList<TravelArea> items = new ArrayList<>();
						// The cases fall through on purpose in effect: COUNTRY adds countries,
						// provinces, cities and counties; PROVINCE starts from provinces;
						// CITY_COUNTY adds only counties. Items keep that order.
						switch (level) {
							case COUNTRY:
								resp.addCountries(items);
							case PROVINCE:
								resp.addProvinces(items);
							case CITY:
								resp.addCities(items);
							case CITY_COUNTY:
								resp.addCounties(items);
							default:
								break;
						}
						getAdapter().setItems(items);

					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					}
				}

			}.executeOnExecutor(ThreadPools.executor,
					new SearchAreaRequest(getProfile2(), getProfile2().getDispatcher().getLanguage(), query)
						.setCountry(selection.getCountryName())
						.setProvince(selection.getProvinceName())
						.setCity(selection.getCityName()));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the field directly, because a row can only be clicked after initListView has set
		// adapter.
		TravelArea ta = adapter.getItemAt(position);
		selectEntry(ta);
	}

	/**
	 * Only the level matching the area type is set; deeper levels are not cleared here. An
	 * unmatched type changes nothing, but the listener is still notified.
	 */
	private void selectEntry(TravelArea entry) {
		switch (entry.getAreaType()) {
		case Country:
			selection.setCountry((CountryArea) entry);
			break;
		case Province:
			selection.setProvince((ProvinceArea) entry);
			break;
		case City:
			selection.setCity((CityArea) entry);
			break;
		case CityCounty:
			selection.setCityCounty((CityCountyArea) entry);
			break;
		default:
			break;
		}
		if (listener != null)
			listener.onSelectionChanged(selection);
	}

	public void setSelection(TravelSelection selection) {
		this.selection = selection;
	}

	public static interface OnSelectionChangedListener {
		void onSelectionChanged(TravelSelection selection);
	}
}
