/*
 * Shows a searchable list of cities for one step of choosing a location, writes the chosen city
 * into a shared TravelSelection and reports it through a CityCallback. The host calls
 * attachContext before the view exists, then setLocation, setCities and setListener in any order.
 * onViewCreated binds the views and wires the list, the search box and the back button. Typed
 * queries go to TravelSearchPanel, whose picks come back through onSelectionChanged, while list
 * taps change selectedLocation in place. refreshSelector runs again after each input, so the
 * current path entry appears once both the location and the views exist.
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
import com.zenvitor.android.travel.adapters.AdapterTravelCity;
import com.zenvitor.android.travel.area.CityArea;
import com.zenvitor.android.travel.area.TravelArea;
import com.zenvitor.android.travel.holders.SelectableEntryView;
import com.zenvitor.android.travel.holders.TravelSearchPanel;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.util.List;

public class FragmentTPCity extends HPFragment implements View.OnClickListener, IFragmentBase
        , SelectableEntryView.OnEntrySelectedListener, TravelSearchPanel.OnSelectionChangedListener {
    /**
     * The host implements these hooks: a city picked from the list or from search, a tap on the
     * current-selection row together with the area it shows, and the back button. Each one
     * receives the selection.
     */
    public interface CityCallback {
        void onCitySelected(TravelSelection location);
        void onCityItemSelected(TravelSelection location, TravelArea city);
        void onBack(TravelSelection location);
    }

    private AdapterTravelCity adapter;
    private TravelSelection selectedLocation;
    private CityCallback listener = null;
    private Context context;
    private SearchInputController searchView;
    private TravelSearchPanel searchController;
    private SectionalListView listView;
    private TextView headerText;
    private View backButton;
    private SelectableEntryView selectorView;

    public FragmentTPCity(){
    }

    /**
     * Must run before onViewCreated, because bindViews hands this context to the search and
     * selector helpers and setupViews puts this adapter on the list. Returns this so calls can be
     * chained.
     */
    public FragmentTPCity attachContext(Context context) {
        this.context = context;
        adapter = new AdapterTravelCity(context, getProfile(), R.layout.control_icontext_next);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_tpcity, null);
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
        // The search panel is given the same list view, the ViewStub and the CITY level, and it
        // reports picks to this fragment's onSelectionChanged.
        searchController = new TravelSearchPanel(context, getProfile(), this, listView,
                (ViewStub)view.findViewById(R.id.viewStubListSearch), ActivityTravelLocation.LocationLevel.CITY);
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
                // Changes the shared selection in place before notifying, so the callback gets the
                // same object passed to setLocation with the city already set.
                selectedLocation.setCity(((AdapterTravelCity)parent).getItemAt(position));

                if (listener != null) {
                    listener.onCitySelected(selectedLocation);
                }
            }
        });
        // Covers a setLocation call made before the view existed; refreshSelector returned early
        // then because listView was still null.
        refreshSelector();
    }

    public void setListener(CityCallback callback) {
        listener = callback;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Key events are never consumed here, so the host keeps handling them.
        return false;
    }

    @Override
    public int getFragmentType() {
        return ActivityTravelLocation.LocationLevel.CITY.value;
    }

    @Override
    public void onClick(View v) {
        // Back does nothing until a location has been set, because the callback passes that
        // selection.
        if (v.getId() == backButton.getId()) {
            if (listener != null && selectedLocation != null) {
                listener.onBack(selectedLocation);
            }
        }
    }

    @Override
    public void onEntrySelected(TravelArea area) {
        if (listener != null) {
            listener.onCityItemSelected(selectedLocation, area);
        }
    }

    /**
     * Can be called before or after view creation; the selection is kept and drawn once the views
     * exist.
     */
    public void setLocation(TravelSelection location) {
        selectedLocation = location;
        refreshSelector();
    }

    private void refreshSelector() {
        // Both checks are needed because setLocation and view binding can happen in either order,
        // and searchController and selectorView are built together with listView.
        if (selectedLocation == null || listView == null) {
            return;
        }
        searchController.setSelection(selectedLocation);
        // When the selection path has a current item, its entry fills the selector row and the row
        // is shown; otherwise the row is hidden.
        TravelSelection.SelectionPath.PathItem selection = selectedLocation.getPath().getCurrentItem();
        if (selection != null) {
            selectorView.bindEntry(selection.getEntry());
            selectorView.setVisibility(View.VISIBLE);
        } else {
            selectorView.setVisibility(View.GONE);
        }
    }

    /**
     * Search picks reuse onCitySelected but pass the selection the panel reports rather than
     * selectedLocation.
     */
    @Override
    public void onSelectionChanged(TravelSelection location) {
        if (listener != null) {
            listener.onCitySelected(location);
        }
    }

    /**
     * Replaces the adapter rows, so attachContext must have run, and then applies the selection
     * again so the search panel and selector row match the new data.
     */
    public void setCities(List<CityArea> countries) {
        adapter.setItems(countries);

        refreshSelector();
    }
}
