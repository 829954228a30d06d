/*
 * Controls the location row of the moment editor. It shows the chosen location, opens
 * ActivityLocation with request code 501 when the row is tapped, clears the selection through the
 * remove button, and suggests a nearby place automatically. The automatic path runs from
 * startLocationRequest through the permission check and fetchCurrentLocation to
 * requestNearbyPlaces. nearbyPlaceListener then takes the first place and asks for its details,
 * and placeDetailListener stores the result as the selection. resolvingLocation marks a pending
 * lookup and drives the spinner, and once the user has a selection any late lookup result is
 * ignored. saveState and restoreState carry all of this state through a DraftPost.
 */
package com.zenvitor.android.controllers.moments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.location.ManagerLocation;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppInfoHelpers;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.json.DraftPost;
import com.zenvitor.android.help_classes.json.MomentFilter;
import com.zenvitor.android.models.places.GooglePlaceWrapper;
import com.zenvitor.android.module.moments.data.LocationEntry;
import com.zenvitor.android.module.moments.data.PlaceEntry;
import com.zenvitor.android.servers.web.chat.GeoLookup;
import com.zenvitor.android.ui.activities.ActivityLocation;
import com.zenvitor.travel.android.R;

import java.util.List;

public class MomentLocationController extends ProfileHolder implements View.OnClickListener {

    private final Context context;
	private final Fragment fragment;
	private final View rootView;
    /**
     * selectedGeoPoint and selectedPlace form the current selection; if either is non-null,
     * hasLocation() is true.
     */
    private LocationEntry selectedGeoPoint;
    private PlaceEntry selectedPlace;
    private TextView locationTextView;
	private View removeButton;
    private final View progressView;
	/**
	 * Text shown in preference to any address; while it is non-null, fetchCurrentLocation does
	 * nothing.
	 */
	private String locationText;
    /**
     * Non-null only while the update dialog is shown, which blocks further row clicks from opening
     * anything.
     */
    private DialogContainer locationDialog;
    private ManagerLocation locationManager = new ManagerLocation();
    /**
     * The device's last known position; while it is null and nothing is selected, the row shows
     * the geolocation-disabled text.
     */
    private LocationEntry currentGeoPoint;
    /**
     * Makes sure the location permission is requested only once; it is also saved in the draft.
     */
    private boolean permissionRequested;
    private boolean resolvingLocation;
    /**
     * Label of the first nearby place, passed on to the details step; it is set to "" when a
     * lookup finds nothing.
     */
    private String placeName;
    private GeoLookup.Listener nearbyPlaceListener = new GeoLookup.Listener() {
        @Override
        public void onResult(String id, List<GooglePlaceWrapper> places) {
            // The flag is cleared first, so an empty result or an existing selection ends the
            // pending state.
            resolvingLocation = false;
            if (!hasLocation()) {
                if (places != null && !places.isEmpty()) {
                    GooglePlaceWrapper place = places.get(0);
                    placeName = place.buildLabel();
                    // Set true again before the details request, so the spinner stays visible
                    // across both lookups.
                    resolvingLocation = true;
                    getProfile2().getIoHelper().getGeoLookup().requestPlaceDetails(placeDetailListener, place.getPlace());
                } else {
                    placeName = "";
                    updateLocationText();
                }
            }
        }
    };
    private GeoLookup.Listener placeDetailListener = new GeoLookup.Listener() {
        @Override
        public void onResult(String id, List<GooglePlaceWrapper> places) {
            resolvingLocation = false;
            if (!hasLocation()) {
                if (places != null && !places.isEmpty()) {
                    GooglePlaceWrapper place = places.get(0);
                    LocationEntry location = place.toLocation();
                    // The place's address is replaced with the nearby label, so the row shows that
                    // label.
                    location.setAddress(placeName);
                    setLocation(placeName, location, place.toDetails());
                } else {
                    placeName = "";
                    updateLocationText();
                }
            }
        }
    };

    public MomentLocationController(Context context, ProfileContext profile, Fragment fragment, View rootView) {
		super(profile);
        this.context = context;
		this.fragment = fragment;
		this.rootView = rootView;

		// The root view must contain these ids; the remove button is dereferenced at once.
		locationTextView = (TextView)rootView.findViewById(R.id.txtLocation);
		removeButton = rootView.findViewById(R.id.btnRemoveLocation);
        progressView = rootView.findViewById(R.id.prgrsLocation);
        removeButton.setOnClickListener(this);
        // A tap anywhere on the row opens the picker, and the remove button is told apart by id in
        // onClick.
        rootView.setOnClickListener(this);
	}

	/**
	 * The host must forward fragment results here; code 501 carries a MomentFilter JSON in the
	 * "Tag" extra, and failures are logged without changing the selection.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
			// result of the location picker started in onClick
			case 501:
                try {
                    MomentFilter filter = MomentFilter.fromJson(data.getStringExtra("Tag"));
                    setLocation(filter.getAddress(), filter.getPosition(), filter.getLocation());
                    updateLocationText();
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }
				break;
		}
	}

    /**
     * Order of choice: with a place, locationText, else the place's address; with only a geo
     * point, locationText, else the "nearby" string if it has no address, else its address. E.g. a
     * geo point with an empty address and a null locationText shows "nearby".
     */
    private void updateLocationText() {
        String address = null;
        if (selectedPlace != null) {
            if (!TextUtils.isEmpty(locationText))
                address = locationText;
            else
                address = selectedPlace.getAddress();
        } else {
            if (selectedGeoPoint != null) {
                if (!TextUtils.isEmpty(locationText))
                    address = locationText;
                else if (TextUtils.isEmpty(selectedGeoPoint.getAddress()))
                    address = ProgramHelper.getString(R.string.nearby);
                else
                    address = selectedGeoPoint.getAddress();
            }
        }

        if (!TextUtils.isEmpty(address)) {
            locationTextView.setText(address);
            removeButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            // With no address: no device position shows the disabled text, a pending lookup shows
            // the pinpointing text with the spinner, and otherwise it shows the add-location
            // prompt.
            if (currentGeoPoint == null) {
                locationTextView.setText(ProgramHelper.getString(R.string.geolocation_disabled));
                progressView.setVisibility(View.GONE);
            } else {
                if (resolvingLocation) {
                    locationTextView.setText(ProgramHelper.getString(R.string.pinpointing_your_location));
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    locationTextView.setText(ProgramHelper.getString(R.string.add_location));
                    progressView.setVisibility(View.GONE);
                }
            }
            removeButton.setVisibility(View.GONE);
        }
    }

    private boolean hasLocation() {
        return selectedGeoPoint != null || selectedPlace != null;
    }

    /**
     * Acts only when nothing is selected and no device position is known yet. Without permission
     * it asks once, and only if a current activity exists; a denial leaves everything as it was.
     */
    public void startLocationRequest() {
        if (!hasLocation() && currentGeoPoint == null) {
            if (!ProgramHelper.getProgramController().getPermissionManager().hasPermission(EPermission.LOCATION)) {
                if (!permissionRequested) {
                    Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
                    if (activity != null) {
                        permissionRequested = true;
                        ProgramHelper.getProgramController().getPermissionManager().requestPermission(activity, EPermission.LOCATION, new IPermissionListener() {
                            @Override
                            public void onPermissionResult(EPermission permission, boolean isGranted, boolean showDeniedNotice) {
                                if (permission == EPermission.LOCATION && isGranted) {
                                    fetchCurrentLocation();
                                }
                            }
                        });
                    }
                }
            } else {
                fetchCurrentLocation();
            }
        }
    }

    private void fetchCurrentLocation() {
        // Guards against starting a second lookup and against replacing a label that is already
        // set.
        if (!resolvingLocation && locationText == null) {
            if (locationManager.getDevice().isLocationEnabled(context)) {
                Location location = locationManager.getDevice().getLastKnownLocation(ProgramHelper.getActivity());
                // If location is off or there is no last-known fix, currentGeoPoint stays null and
                // the row shows the disabled text.
                if (location != null) {
                    currentGeoPoint = new LocationEntry();
                    currentGeoPoint.setLatitude(location.getLatitude());
                    currentGeoPoint.setLongitude(location.getLongitude());
                    resolvingLocation = true;
                    getProfile2().getIoHelper().getGeoLookup().requestNearbyPlaces(nearbyPlaceListener, location.getLatitude(), location.getLongitude());
                }
            }
            updateLocationText();
        }
    }

    /**
     * Sets all three fields together and refreshes the row; passing nulls clears the selection.
     */
    private void setLocation(String locationText, LocationEntry geoPoint, PlaceEntry place) {
		this.locationText = locationText;
		selectedGeoPoint = geoPoint;
		selectedPlace = place;
        updateLocationText();
	}

    /**
     * Saves the pending-lookup flag and the nearby label as well, so the row can show the same
     * status when the draft is restored.
     */
    public void saveState(DraftPost draftPost) {
        draftPost.setAddress(locationText);
        draftPost.setPosition(selectedGeoPoint);
		draftPost.setLocation(selectedPlace);
        draftPost.setAskLocPerm(permissionRequested);
        draftPost.setCurrentLocation(currentGeoPoint);
        draftPost.setNearbySearch(resolvingLocation);
        draftPost.setNearAddress(placeName);
    }

	/**
	 * The flags are restored before setLocation because setLocation calls updateLocationText,
	 * which reads them.
	 */
	public void restoreState(DraftPost draftPost) {
        permissionRequested = draftPost.isAskLocPerm();
        currentGeoPoint = draftPost.getCurrentLocation();
        resolvingLocation = draftPost.isNearbySearch();
        placeName = draftPost.getNearAddress();
		setLocation(draftPost.getAddress(), draftPost.getPosition(), draftPost.getLocation());
	}

	@Override
	public void onClick(View v) {
		// Row taps are ignored while the fragment is detached or the update dialog is open.
		if (v.getId() == rootView.getId()) {
			FragmentActivity activity = fragment.getActivity();
			if (activity != null && locationDialog == null) {
                // If addListener(null) returns false, a notice dialog is shown and the picker is
                // not opened; that dialog is not stored in locationDialog.
                if (!VersionInfoHandler.instance.addListener(null)) {
                    Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.sorry_cant_access_content_at_the_moment), ProgramHelper.getString(R.string.ok), null, null, null, null, null);
                    return;
                }

                // When flag 4096 is set, a dialog that can't be cancelled replaces the picker, and
                // locationDialog holds it until it is dismissed.
                if (VersionInfoHandler.instance.hasFlag(4096)) {
                    locationDialog = Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.for_using_location_feature_update_your_build), ProgramHelper.getString(R.string.ok), null, null, null, ProgramHelper.getString(R.string.update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppInfoHelpers.ApplicationHelper.isEnabled();
                        }
                    });
                    locationDialog.setCancelable(false);
                    locationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            locationDialog = null;
                        }
                    });
                } else {
                    Intent intent = new Intent(activity, ActivityLocation.class);
                    // The picker's result reaches the fragment under code 501, and the host
                    // forwards it to handleActivityResult.
                    fragment.startActivityForResult(intent, 501);
                }
			}
		} else if (v.getId() == removeButton.getId()) {
			// Clears the selection and the label; the row then shows the status text that matches
			// currentGeoPoint and resolvingLocation.
			setLocation(null, null, null);
			updateLocationText();
		}
	}
}
