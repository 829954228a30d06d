/*
 * Lets the user choose a location for a moment filter. Search text goes to the geo lookup service
 * as a nearby or autocomplete request, and the results fill a RecyclerView. Tapping a place
 * fetches its details and writes the address, position and place into the filter before notifying
 * the listener. An optional "nearby" first row uses the device's last known position instead. On
 * resume, the code checks location permission, asking at most once per filter through its askPerm
 * flag, and checks that device location is on before searching with the current query. The filter
 * comes from ActivityLocation or from setLocationSource, and its search text is written back on
 * pause.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.PrototypeAdapter;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.location.ManagerLocation;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controllers.LocationItem;
import com.zenvitor.android.controllers.SearchInputController;
import com.zenvitor.android.messages.NestedRefModel;
import com.zenvitor.android.models.places.GooglePlaceWrapper;
import com.zenvitor.android.models.places.NearbyLocationItem;
import com.zenvitor.android.help_classes.DividerItemDecoration;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.MomentFilter;
import com.zenvitor.android.module.moments.data.LocationEntry;
import com.zenvitor.android.module.moments.data.PlaceEntry;
import com.zenvitor.android.servers.web.chat.GeoLookup;
import com.zenvitor.android.ui.activities.ActivityLocation;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentLocation extends HPFragment implements View.OnClickListener, LocationItem.LocationClickListener, SearchInputController.QueryListener {
    private Context context;
    private View backButton;
    private ControlKeyboardDetector keyboardDetector;
    private RecyclerView list;
    private PrototypeAdapter adapter;
    private NestedRefModel request;
    private SearchInputController searchController;
    private LocationSelectionListener listener;
    private MomentFilter locationSource;
    private NearbyLocationItem nearbyItem;
    private GooglePlaceWrapper selectedLocation;
    /**
     * True while the query text is set in code, so onQueryChanged does not start a search for that
     * change.
     */
    private boolean isUpdating;
    /**
     * The "enable location" dialog while it is open. While this is non-null, no second dialog is
     * created.
     */
    private DialogContainer dialog;
    private ManagerLocation locationManager = new ManagerLocation();

    /**
     * Shared by the nearby and autocomplete requests, and it drops stale replies. With an empty
     * search box, only replies for an empty query are shown. Otherwise, only replies whose query
     * equals the current normalized query are shown; for example, a late reply for "pa" is ignored
     * once the box holds "par".
     */
    private GeoLookup.Listener nearbyCallback = new GeoLookup.Listener() {
        @Override
        public void onResult(String query, List<GooglePlaceWrapper> results) {
            if (TextUtils.isEmpty(searchController.getNormalizedQuery())) {
                if (TextUtils.isEmpty(query)) {
                    showLocations(results, query);
                }
            } else if (TextUtils.equals(query, searchController.getNormalizedQuery())) {
                showLocations(results, query);
            }
        }
    };

    /**
     * Receives the place-details reply after a tap. Busy state is cleared first. An empty reply,
     * or no remembered selection, shows an error toast and leaves the filter unchanged.
     */
    private GeoLookup.Listener searchCallback = new GeoLookup.Listener() {
        @Override
        public void onResult(String query, List<GooglePlaceWrapper> results) {
            onLoading(false);
            if (results == null || results.isEmpty() || selectedLocation == null) {
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
                return;
            }

            searchController.submitQuery();

            GooglePlaceWrapper place = results.get(0);
            // The address text comes from the tapped row's label rather than from the details
            // reply, and it is written to both the entry and the filter.
            String strPlace = selectedLocation.buildLabel();

            LocationEntry entry = place.toLocation();
            entry.setAddress(strPlace);

            locationSource.setAddress(strPlace);
            locationSource.setPosition(entry);
            locationSource.setLocation(place.toDetails());

            if (listener != null)
                listener.onLocationChosen(locationSource);
        }
    };

    /**
     * Built once with index 1 and reused. Its title and subtitle are refreshed on every call, so
     * they match whether a current location is known.
     */
    public NearbyLocationItem getNearbyItem() {
        if (nearbyItem == null)
            nearbyItem = new NearbyLocationItem(1);
        LocationEntry currentLocation = locationSource.getCurrentLocation();
        if (currentLocation != null) {
            nearbyItem.setTitle(ProgramHelper.getString(R.string.nearby));
            nearbyItem.setSubtitle(ProgramHelper.getString(R.string.nearby_distance));
        } else {
            nearbyItem.setTitle(ProgramHelper.getString(R.string.near_to_me));
            nearbyItem.setSubtitle(ProgramHelper.getString(R.string.please_allow_use_location));
        }
        return nearbyItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        bindViews(view);
        setupViews(view);
    }

    protected void bindViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        list = (RecyclerView) view.findViewById(R.id.list);
        keyboardDetector = (ControlKeyboardDetector) view.findViewById(R.id.keyboardDetector);
    }

    protected void setupViews(View view) {
        TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtHeader.setText(ProgramHelper.getString(R.string.location));
        backButton.setOnClickListener(this);
        searchController = new SearchInputController(getProfile(), view.getContext(), view.findViewById(R.id.pnlSearch), 4, false);
        searchController.setQueryListener(this);
        adapter = new PrototypeAdapter(context);
        // A single type-0 NestedRefModel is registered with the row controller, and each shown
        // place is wrapped through withNested.
        adapter.registerController(request = new NestedRefModel(0), new LocationItem(context, getProfile()).setListener(this));
        list.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration divider = new DividerItemDecoration(context, 1);
        divider.setDivider(ContextHelper.getDrawableCompat(com.zenvitor.android.common.R.drawable.divider_momentlocation));
        list.addItemDecoration(divider);
        list.setAdapter(adapter);
        // The fragment must be hosted by ActivityLocation. refreshSearch then puts the saved
        // filter text into the search box.
        locationSource = ((ActivityLocation) getActivity()).getLocationData();
        refreshSearch();
    }

    public void setListener(LocationSelectionListener listener) {
        this.listener = listener;
    }

    public void setLocationSource(MomentFilter locationSource) {
        this.locationSource = locationSource;
        refreshSearch();
    }

    private void refreshSearch() {
        // backButton serves as the "views are bound" check, so calling this before onViewCreated
        // only stores the filter.
        if (locationSource == null || backButton == null)
            return;
        isUpdating = true;
        // The isUpdating guard keeps this programmatic text change from triggering a search
        // through onQueryChanged.
        searchController.setQueryText(locationSource.getFilter());
        isUpdating = false;
    }

    public void saveSearchText() {
        if (locationSource == null || backButton == null)
            return;
        locationSource.setFilter(searchController.getQuery());
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId() && listener != null) {
            listener.onBack();
        }
    }

    /**
     * Chooses one of three paths. An empty query with a known position asks for nearby places. An
     * empty query without a position shows only the local rows. A non-empty query uses
     * autocomplete, biased to the position when one is known. Every reply goes to nearbyCallback.
     */
    private void searchPlaces(String query) {
        LocationEntry currentLocation = locationSource.getCurrentLocation();
        if (TextUtils.isEmpty(query)) {
            if (currentLocation != null) {
                getProfile().getIoHelper().getGeoLookup()
                        .requestNearbyPlaces(nearbyCallback, currentLocation.getLatitude(), currentLocation.getLongitude());
            } else {
                showLocations(null, query);
            }
        } else {
            if (currentLocation != null)
                getProfile().getIoHelper().getGeoLookup()
                        .requestAutoPlacesNear(nearbyCallback, query, currentLocation.getLatitude(), currentLocation.getLongitude());
            else
                getProfile().getIoHelper().getGeoLookup().requestAutoPlaces(nearbyCallback, query);
        }
    }

    /**
     * Replaces the whole list. The nearby row is put first only when the filter enables it and the
     * keyword is empty. A non-null list passed in is itself modified by that insert.
     */
    private void showLocations(List<GooglePlaceWrapper> locations, String keyword) {
        List<IModelPrototype> models = new ArrayList<>();
        if (locations == null)
            locations = new ArrayList<>();
        if (locationSource.isShowNtm() && TextUtils.isEmpty(keyword))
        { locations.add(0, getNearbyItem()); }
        if (!locations.isEmpty()) {
            for (GooglePlaceWrapper place : locations)
                models.add(request.withNested(place));
        }
        adapter.clearModels();
        adapter.addModels(models);
    }

    @Override
    public void onResume() {
        super.onResume();
        keyboardDetector.enableToggle();
        // Without permission, the request is shown at most once per filter through askPerm. If it
        // was already asked, or no activity is current, the search runs without a position.
        if (!ProgramHelper.getProgramController().getPermissionGate().hasPermission(EPermission.LOCATION)) {
            if (!locationSource.isAskPerm()) {
                final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
                if (activity != null) {
                    locationSource.setAskPerm(true);
                    ProgramHelper.getProgramController().getPermissionGate().requestPermission(activity, EPermission.LOCATION, new IPermissionListener() {
                        @Override
                        public void onPermissionResult(EPermission eventType, boolean granted, boolean deniedForever) {
                            if (eventType == EPermission.LOCATION) {
                                if (granted) {
                                    ensureLocationEnabled();
                                } else {
                                    searchPlaces(searchController.getNormalizedQuery());
                                }
                            }
                        }
                    });
                    // Returning here leaves the search to the permission callback, which runs it
                    // whether permission is granted or denied.
                    return;
                }
            }
            searchPlaces(searchController.getNormalizedQuery());
        } else {
            ensureLocationEnabled();
        }
    }

    private void ensureLocationEnabled() {
        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        // Acts only when no position is stored yet. The list is first reset to the local rows,
        // then the last known fix is stored if location services are on. Otherwise a settings
        // dialog is shown, and the search waits for its dismissal.
        if (activity != null && locationSource.getCurrentLocation() == null) {
            showLocations(null, "");
            if (locationManager.getDevice().isLocationEnabled(activity)) {
                Location location = locationManager.getDevice().getLastKnownLocation(ProgramHelper.getContext());
                locationSource.setCurrentLocation(location);
            } else if (dialog == null) {
                dialog = Dialogs.createDialog(activity, ProgramHelper.getString(R.string.enable_location),
                        getString(R.string.location_settings_is_set_to_off),
                        ProgramHelper.getString(R.string.location_settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!My.Application.openLocationSettings(activity)) {
                                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        ProgramHelper.getString(R.string.cancel),
                        null, null, null);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FragmentLocation.this.dialog = null;
                        searchPlaces(searchController.getNormalizedQuery());
                    }
                });
                // The search is skipped here because the dismiss listener runs it.
                return;
            }
        }
        searchPlaces(searchController.getNormalizedQuery());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with enableToggle in onResume.
        keyboardDetector.restoreKeyboard();
        saveSearchText();
    }

    @Override
    public void onQueryChanged(String query) {
        // Ignores text changes made by refreshSearch.
        if (!isUpdating)
            searchPlaces(query);
    }

    @Override
    public void onLocationClick(NestedRefModel location) {
        GooglePlaceWrapper wrapper = location.getNested();
        // Kind 1 marks the synthetic nearby row, and index 1 is the one built by getNearbyItem.
        // Other rows of type 0 start a details request whose reply arrives in searchCallback.
        if (wrapper.getKind() == 1) {
            NearbyLocationItem nearby = (NearbyLocationItem) wrapper;
            if (nearby.getIndex() == 1) {
                loadCurrentLocation();
            }
        } else if (location.getType() == 0) {
            onLoading(true);
            // Kept so searchCallback can take the address label from the tapped row.
            selectedLocation = wrapper;
            getProfile().getIoHelper().getGeoLookup().requestPlaceDetails(searchCallback, selectedLocation.getPlace());
        }
    }

    /**
     * A stored position is used at once. Otherwise permission is requested here on every tap,
     * unlike the once-only request in onResume. The code then checks that device location is on
     * and reads the last known fix. A denial, or a null entry, ends with a toast.
     */
    private void loadCurrentLocation() {
        LocationEntry entry = locationSource.getCurrentLocation();
        if (entry == null) {
            final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity != null) {
                ProgramHelper.getProgramController().getPermissionGate().requestPermission(activity, EPermission.LOCATION, new IPermissionListener() {
                    @Override
                    public void onPermissionResult(EPermission eventType, boolean granted, boolean deniedForever) {
                        if (eventType == EPermission.LOCATION)
                        {
                            if (granted) {
                                if (!locationManager.getDevice().isLocationEnabled(ProgramHelper.getContext())) {
                                    if (dialog == null) {
                                        dialog = Dialogs.createDialog(activity, ProgramHelper.getString(R.string.enable_location),
                                                getString(R.string.location_settings_is_set_to_off),
                                                ProgramHelper.getString(R.string.location_settings), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (!My.Application.openLocationSettings(activity)) {
                                                            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_broke_contact_support),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                },
                                                ProgramHelper.getString(R.string.cancel),
                                                null, null, null);
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                FragmentLocation.this.dialog = null;
                                            }
                                        });
                                    }
                                    // Ends without a toast. Unlike the dialog in
                                    // ensureLocationEnabled, dismissing this one does not retry.
                                    return;
                                }
                                Location location = locationManager.getDevice().getLastKnownLocation(ProgramHelper.getContext());
                                // The value returned by setCurrentLocation decides the outcome,
                                // and a null return falls through to the toast.
                                LocationEntry entry = locationSource.setCurrentLocation(location);
                                if (entry != null) {
                                    selectPlace(entry);
                                    return;
                                }
                            }
                            Toast.makeText(ProgramHelper.getContext(),
                                    ProgramHelper.getString(R.string.cant_get_last_known_location),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else {
            selectPlace(entry);
        }
    }

    private void selectPlace(LocationEntry entry) {
        if (entry != null) {
            searchController.submitQuery();
            // Stores the position under the upper-cased "near to me" label, passing longitude
            // before latitude. It clears the place details because no specific place was chosen.
            locationSource.updatePosition(ProgramHelper.getString(R.string.near_to_me).toUpperCase(), entry.getLongitude(), entry.getLatitude());
            locationSource.setLocation((PlaceEntry) null);
            if (listener != null)
                listener.onLocationChosen(locationSource);
        } else {
            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Busy state is forwarded only when a listener is set.
     */
    private void onLoading(boolean loading) {
        if (listener != null) {
            listener.onBusyChanged(loading);
        }
    }


    public interface LocationSelectionListener {
        void onBack();
        void onLocationChosen(MomentFilter location);
        void onBusyChanged(boolean isBusy);
    }
}
