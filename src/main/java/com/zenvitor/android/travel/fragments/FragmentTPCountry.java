/*
 * Shows the searchable country list that starts the choice of a location, writes the tapped
 * country into the shared TravelSelection and reports it through CountryCallback. attachContext
 * creates the adapter and must run before the view is created, and onCreateView also takes the
 * context from the inflater. onViewCreated binds the list, header and search box and connects
 * them. Queries typed in the search box go to TravelSearchPanel at the COUNTRY level, whose picks
 * return through onSelectionChanged. setLocation and setCountries can come in either order, and
 * each calls refreshSelection so the list scrolls to the chosen country once data and views exist.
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
import com.zenvitor.android.travel.adapters.AdapterTravelCountry;
import com.zenvitor.android.travel.area.CountryArea;
import com.zenvitor.android.travel.holders.TravelSearchPanel;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.util.List;

public class FragmentTPCountry extends HPFragment implements IFragmentBase
        , TravelSearchPanel.OnSelectionChangedListener {
    /**
     * The single hook fires for a country picked either from the list or from search.
     */
    public interface CountryCallback {
        void onCountrySelected(TravelSelection location);
    }

    private AdapterTravelCountry adapter;
    private TravelSelection selectedLocation;
    private CountryCallback listener = null;
    private Context context;
    private SearchInputController searchView;
    private TravelSearchPanel searchController;
    private SectionalListView listView;
    private TextView headerText;

    public FragmentTPCountry(){
    }

    /**
     * Creates the adapter that setupViews attaches, so it must be called before the view is
     * created; returns this so calls can be chained.
     */
    public FragmentTPCountry attachContext(Context context) {
        this.context = context;
        adapter = new AdapterTravelCountry(context, getProfile(), R.layout.control_icontext_next);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Replaces any context set by attachContext with the inflater's, which bindViews then
        // passes to the search helpers.
        this.context = inflater.getContext();
        return inflater.inflate(R.layout.fragment_tpcountry, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupViews();
    }

    private void bindViews(View view) {
        listView = (SectionalListView)view.findViewById(R.id.lvItems);
        headerText = (TextView)view.findViewById(R.id.txtHeader);
        searchController = new TravelSearchPanel(context, getProfile(), this, listView,
                (ViewStub)view.findViewById(R.id.viewStubListSearch), ActivityTravelLocation.LocationLevel.COUNTRY);
        searchView = new SearchInputController(getProfile(), context, view.findViewById(R.id.pnlSearchRoot), -1, true);
    }

    private void setupViews() {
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
                // The country is set on the shared selection in place before the callback runs, so
                // the host gets the same object it passed to setLocation.
                selectedLocation.setCountry(((AdapterTravelCountry)parent).getItemAt(position));

                if (listener != null) {
                    listener.onCountrySelected(selectedLocation);
                }
            }
        });
        // Applies a location that was set before the views were bound.
        refreshSelection();
    }

    @Override
    public void onSelectionChanged(TravelSelection location) {
        if (listener != null) {
            listener.onCountrySelected(location);
        }
    }

    public void setListener(CountryCallback callback) {
        listener = callback;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFragmentType() {
        return ActivityTravelLocation.LocationLevel.COUNTRY.value;
    }

    public void setLocation(TravelSelection location) {
        selectedLocation = location;
        refreshSelection();
    }

    private void refreshSelection() {
        // Returns early until both setLocation and bindViews have run, in either order;
        // searchController is created together with listView.
        if (selectedLocation == null || listView == null) {
            return;
        }
        searchController.setSelection(selectedLocation);
        CountryArea country = selectedLocation.getCountry();
        if (country != null) {
            // The position is looked up by area id, and only a result above zero scrolls the list:
            // a result of 4 jumps to row 4, while 0 or a negative result leaves the scroll
            // unchanged.
            int position = adapter.findPosition(country.getAreaId());
            if (position > 0) {
                listView.setSelection(position);
            }
        }
    }

    /**
     * Replaces the adapter rows and runs refreshSelection again so the scroll matches the new
     * list.
     */
    public void setCountries(List<CountryArea> list) {
        adapter.setItems(list);

        refreshSelection();
    }
}
