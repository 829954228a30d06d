/*
 * Presents the searchable county list for the city-county level of choosing a location, stores the
 * tapped county in the shared TravelSelection and reports it through a CityCountyCallback. Setup
 * order matters: attachContext creates the adapter and stores the context before the view is
 * created, and onViewCreated then binds the views and connects the list, search box and back
 * button. Queries typed in the search box go to TravelSearchPanel at the CITY_COUNTY level, and
 * its picks come back through onSelectionChanged. setLocation and setCountyList can arrive before
 * or after the views exist, and each calls refreshSelector so the current path entry is shown
 * whenever both are ready.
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
import com.zenvitor.android.travel.adapters.AdapterTravelCityCounty;
import com.zenvitor.android.travel.area.CityCountyArea;
import com.zenvitor.android.travel.area.TravelArea;
import com.zenvitor.android.travel.holders.SelectableEntryView;
import com.zenvitor.android.travel.holders.TravelSearchPanel;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.util.List;

public class FragmentTPCityCounty extends HPFragment implements View.OnClickListener, IFragmentBase
        , SelectableEntryView.OnEntrySelectedListener, TravelSearchPanel.OnSelectionChangedListener {
    /**
     * The host receives a county chosen from the list or from search, a tap on the
     * current-selection row with its area, and back presses; each call carries the selection.
     */
    public interface CityCountyCallback {
        void onCountySelected(TravelSelection location);
        void onCountyItemSelected(TravelSelection location, TravelArea city);
        void onBack(TravelSelection location);
    }

    private AdapterTravelCityCounty adapter;
    private TravelSelection selectedLocation;
    private CityCountyCallback listener = null;
    private Context context;
    private SearchInputController searchView;
    private TravelSearchPanel searchController;
    private SectionalListView listView;
    private TextView headerText;
    private View backButton;
    private SelectableEntryView selectorView;

    public FragmentTPCityCounty(){
    }

    /**
     * Has to be called before onViewCreated, because bindViews passes this context on and
     * setupViews attaches this adapter; returns this so calls can be chained.
     */
    public FragmentTPCityCounty attachContext(Context context) {
        this.context = context;
        adapter = new AdapterTravelCityCounty(context, getProfile(), R.layout.control_icontext_next);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_tpcitycounty, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupViews();
    }

    private void bindViews(View view) {
        headerText = (TextView) view.findViewById(R.id.txtHeader);
        backButton = view.findViewById(R.id.btnBack);
        searchView = new SearchInputController(getProfile(), context, view.findViewById(R.id.pnlSearchRoot), -1);
        listView = (SectionalListView) view.findViewById(R.id.lvItems);
        selectorView = new SelectableEntryView(getProfile(), view.findViewById(R.id.viewCurrentSelector)).setListener(this);
        // The panel shares the list view, gets the ViewStub and the CITY_COUNTY level, and sends
        // picks to onSelectionChanged below.
        searchController = new TravelSearchPanel(context, getProfile(), this, listView,
                (ViewStub)view.findViewById(R.id.viewStubListSearch), ActivityTravelLocation.LocationLevel.CITY_COUNTY);
    }

    private void setupViews() {
        backButton.setOnClickListener(this);
        headerText.setText(ProgramHelper.getContextString(R.string.choose_location));
        searchView.setContainerVisibility(View.VISIBLE);
        searchView.setQueryListener(new SearchInputController.QueryListener() {
            @Override
            public void onQueryChanged(String query) {
                searchController.search(query);
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
            @Override
            public void onItemSelected(Adapter parent, View view, int position, long id) {
                // The county is written into the shared selection before the callback runs, so the
                // host sees it already set on the object it gave to setLocation.
                selectedLocation.setCityCounty(((AdapterTravelCityCounty) parent).getItemAt(position));
                if (listener != null) {
                    listener.onCountySelected(selectedLocation);
                }
            }
        });
        // Applies a location that arrived before the views were bound, when refreshSelector had
        // returned early.
        refreshSelector();
    }

    @Override
    public void onSelectionChanged(TravelSelection location) {
        if (listener != null) {
            listener.onCountySelected(location);
        }
    }

    public void setListener(CityCountyCallback callback) {
        listener = callback;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returns false so key events are never consumed and the host handles them.
        return false;
    }

    @Override
    public int getFragmentType() {
        return ActivityTravelLocation.LocationLevel.CITY_COUNTY.value;
    }

    @Override
    public void onClick(View v) {
        // Ignored until setLocation has supplied a selection, because onBack needs one.
        if (v.getId() == backButton.getId()) {
            if (listener != null && selectedLocation != null) {
                listener.onBack(selectedLocation);
            }
        }
    }

    @Override
    public void onEntrySelected(TravelArea area) {
        if (listener != null) {
            listener.onCountyItemSelected(selectedLocation, area);
        }
    }

    /**
     * Safe to call at any point in the lifecycle; the selection is stored and drawn as soon as the
     * views exist.
     */
    public void setLocation(TravelSelection location) {
        selectedLocation = location;
        refreshSelector();
    }

    private void refreshSelector() {
        // selectedLocation comes from setLocation and listView from bindViews, in either order;
        // searchController and selectorView exist only once listView does.
        if (selectedLocation == null || listView == null) {
            return;
        }
        searchController.setSelection(selectedLocation);
        // A current path item fills and shows the selector row; with none, the row is hidden.
        TravelSelection.SelectionPath.PathItem selection = selectedLocation.getPath().getCurrentItem();
        if (selection != null) {
            selectorView.bindEntry(selection.getEntry());
            selectorView.setVisibility(View.VISIBLE);
        } else {
            selectorView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the adapter from attachContext; after the rows are replaced the selection is applied
     * again to match them.
     */
    public void setCountyList(List<CityCountyArea> counties) {
        adapter.setItems(counties);

        refreshSelector();
    }
}
