/*
 * Lets the user pick a place on a Google map and hands the chosen address on, either as an
 * activity result, by starting the next screen, or by uploading a map snapshot inside a bill
 * request. onCreate reads the intent extras, builds the GoogleApiClient and checks location
 * settings. Once both the map and the client are ready, onConnected puts the first marker at the
 * last known location or at a default point, and the camera idle listener then re-marks and
 * geocodes each new camera centre. reverseGeocode fills the shared selectedLocation,
 * addressDetails and addressLines fields and posts message 2 to the handler, which shows the
 * address list; tapping a row changes only the chosen address text. The send button follows the
 * "from" extra, and the snapshot path runs saveBitmap, uploadImage and then sendBillRequest.
 */
package com.zenvitor.android.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenvitor.android.adapters.AdapterGoogleLocation;
import com.zenvitor.android.bean.ChooseHostProfle;
import com.zenvitor.android.bean.GoogleAddress;
import com.zenvitor.android.bean.GoogleBeen;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.bean.HostingInfoBean;
import com.zenvitor.android.bean.RequestHandlerBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PatchTask;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.HashHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.map.LocationBeanConverter;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.servers.central.TextCallback;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.travel_view.CircleImageView;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.Request;

/**
 * The activity serves as its own click, Play services connection, location-update and map-ready
 * callback, so each registration below passes this.
 */
public class ActivityLocationGoogle extends HPActivityBase implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback {
    private final int closeCode = 4;
    private final int cancelCode = 5;
    /**
     * True while a connection-failure resolution started with request code 1001 is on screen.
     * onConnectionFailed returns early while it is set, and onActivityResult for 1001 clears it.
     */
    private boolean pendingResolution = false;
    private Geocoder geocoder;
    private TextView sendButton;
    private ListView nearListView;
    private ImageView locationButton;
    private TextView titleView;
    private ImageView backButton;
    private AdapterGoogleLocation adapter;

    /**
     * Null until onMapReady runs; onConnected returns early while it is null.
     */
    private GoogleMap map;
    /**
     * Latest marker added by addMarker; moveCamera's finish callback shows its info window.
     */
    private Marker locationMarker;
    /**
     * Starting point used by onConnected when the fused provider has no last location.
     */
    private LatLng defaultLatLng = new LatLng(40.43, 74.00);
    /**
     * Address lines of the first geocoder result, shown as the list rows and read by row taps.
     * reverseGeocode replaces it with a new list on each call.
     */
    private ArrayList<String> addressLines;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Last known location fetched in onConnected; its coordinates become currentLatLng.
     */
    private Location lastLocation;
    /**
     * Device position used by the locate button; it stays null when no last location was
     * available.
     */
    private LatLng currentLatLng;
    private LatLng cameraTarget;
    /**
     * Camera target handled by the most recent idle. Once it is set, onLocationChanged stops
     * geocoding updates.
     */
    private LatLng lastCameraTarget;

    /**
     * Location sent or returned on send. reverseGeocode fills it from the requested coordinates,
     * and row taps change its address.
     */
    private GoogleBeen selectedLocation;
    /**
     * Coordinates of the first geocoder result; row taps copy them into selectedLocation.
     */
    private GoogleAddress addressDetails;

    private int displayWidth;
    private int displayHeight;

    private String myAvatar;
    private CircleImageView markerAvatar;
    private View markerView;
    private String locationTag, activityName;
    /**
     * Set by onConnected after it animates to the last location, so the idle that follows is
     * ignored. The idle listener resets it on every call.
     */
    private Boolean skipNextIdle = false;
    private HostModel hostModel;
    private HostingInfoBean.HostingProfile hostingProfile;
    private ImageView spinnerIcon;
    private RotateAnimation rotateAnimation;
    /**
     * Marker icon rendered from markerView when the handler gets message 3. addMarker uses it when
     * present and renders a fresh bitmap otherwise.
     */
    private Bitmap markerBitmap;
    /**
     * Value of the "from" extra. onClick matches it against "from_edit_host", "from_bill" and
     * "from_bill_adress".
     */
    private String fromScreen;
    private String billTag;
    private String uploadedUrl;
    private int mode = 1;
    /**
     * Country code of the last geocoded address; row taps reuse it to set the location type.
     */
    private String countryCode;

    private String billId;
    private ChooseHostProfle.ChooseHost chooseHost;
    /**
     * Progress overlay shown while the snapshot is saved, uploaded and posted.
     */
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the current stack trace at debug level under the tag "tag".
        Log.d("tag", Log.getStackTraceString(new Throwable()));
        setContentView(R.layout.activity_google_location);

        // findViews must run first, because readIntentExtras sets sendButton's text.
        findViews();
        readIntentExtras();

        // GoogleApi client, LocationRequest
        buildApiClient();
        // locationRequest must exist before the settings builder below reads it.
        createLocationRequest();

        //Google Play Services
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Play services checks asynchronously whether the device settings satisfy locationRequest.
        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                handleSettingsResult((LocationSettingsResult) result);
            }

            public void handleSettingsResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // The returned settings states are not used.
                result.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED is acted on; success and every other status do nothing.
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Opens the system dialog for changing settings with request code 3.
                            // onActivityResult handles only 1001, so the answer from this dialog
                            // causes no further step.
                            status.startResolutionForResult(ActivityLocationGoogle.this, 3);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });

        // map
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady on this activity is called once the map is available.
        mapFragment.getMapAsync(this);

        if (myAvatar != null) {
            // The tag holds the URL, and loadAvatar's callbacks set an image only when the view's
            // tag still equals the URL they loaded.
            markerAvatar.setTag(myAvatar);
            loadAvatar(myAvatar, markerAvatar);
        }

        bindClickListeners();

    }

    /**
     * All four views route to onClick, which switches on the view id. titleView has no case there,
     * so tapping it does nothing.
     */
    private void bindClickListeners() {
        sendButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void readIntentExtras() {
        // A third of the display width and a fifth of its height, in pixels. For example, a 1080
        // by 1920 display gives 360 and 384.
        displayWidth = getWindowManager().getDefaultDisplay().getWidth() / 3;
        displayHeight = getWindowManager().getDefaultDisplay().getHeight() / 5;

        Intent intent = getIntent();
        billId = intent.getStringExtra("bill_id");
        myAvatar = intent.getStringExtra("my_avatar");
        locationTag = intent.getStringExtra("locationTag");

        activityName = intent.getStringExtra("activity_name");
        fromScreen = intent.getStringExtra("from");

        // Checking the extras bundle before use keeps the getParcelable calls from running on
        // null.
        if (fromScreen != null && intent.getExtras() != null) {
            // The edit-host flow carries the host model and hosting profile that onClick sends
            // back as the result.
            if (fromScreen.equals("from_edit_host")) {
                hostModel = intent.getExtras().getParcelable("hostModel");
                hostingProfile = intent.getExtras().getParcelable("mHostingProfile");

            } else if (fromScreen.equals("from_bill_adress")) {
                chooseHost = intent.getExtras().getParcelable("info");
                billTag = intent.getStringExtra("tag");
            }
        }

        // Empty beans let reverseGeocode and row taps write into them without null checks.
        selectedLocation = new GoogleBeen();
        addressDetails = new GoogleAddress();

        // The edit-host flow shows a confirm label; every other flow shows send.
        if (fromScreen != null && fromScreen.equals("from_edit_host"))
            sendButton.setText(ProgramHelper.getString(R.string.botton_sure));
        else
            sendButton.setText(ProgramHelper.getString(R.string.send));

    }

    private void findViews() {
        sendButton = (TextView) findViewById(R.id.tv_send);
        nearListView = (ListView) findViewById(R.id.lv_near);
        locationButton = (ImageView) findViewById(R.id.iv_location);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);

        spinnerIcon = (ImageView) findViewById(R.id.travel);
        // Inflated without a parent and never attached to the window. It is only drawn into
        // markerBitmap by renderViewToBitmap.
        markerView = LayoutInflater.from(this).inflate(R.layout.layout_manker_postion, null);
        markerAvatar = (CircleImageView) markerView.findViewById(R.id.iv_head);

        progressView = findViewById(R.id.progress_rotate);
    }

    @Override
    protected void onStart() {
        // onConnected fires once this connection completes.
        apiClient.connect();

        super.onStart();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first because onConnected returns early while it is null.
        map = googleMap;
        // If the client connected before the map was ready, its earlier onConnected call did
        // nothing, so it is called again here with a null bundle to place the first marker.
        if (!apiClient.isConnected())
            apiClient.connect();
        else
            onConnected(null);

        // Each time the camera stops moving, the marker moves to the new centre. This is how
        // dragging the map picks a place.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (!skipNextIdle) {
                    // The first idle with no earlier target clears the map, drops the marker on
                    // the camera centre, recentres and geocodes it. Later idles do that only when
                    // the target's latitude or longitude differs from the last handled target.
                    if (lastCameraTarget == null) {
                        map.clear();
                        cameraTarget = map.getCameraPosition().target;
                        lastCameraTarget = cameraTarget;
                        addMarker(cameraTarget, "title", "datetime", map);
                        moveCamera(cameraTarget, map);
                        reverseGeocode(cameraTarget);
                    } else {
                        if (lastCameraTarget.longitude != map.getCameraPosition().target.longitude
                                || lastCameraTarget.latitude != map.getCameraPosition().target.latitude) {
                            map.clear();
                            cameraTarget = map.getCameraPosition().target;
                            lastCameraTarget = cameraTarget;
                            addMarker(cameraTarget, "title", "datetime", map);
                            moveCamera(cameraTarget, map);
                            reverseGeocode(cameraTarget);
                        }
                    }

                }

                // Reset after every idle, so only the single idle after onConnected's animation is
                // skipped.
                skipNextIdle = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects when the client dropped, for example after onStop disconnected it.
        if (!apiClient.isConnected())
            apiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes this location listener. Only onConnected requests updates again.
        stopLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStart reconnects the client.
        if (apiClient.isConnected())
            apiClient.disconnect();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private synchronized void buildApiClient() {
        // Combines the Places geo data, place detection and location services APIs, with this
        // activity receiving connection events.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Intervals are in milliseconds: updates are requested every second, with a fastest
        // interval of five seconds.
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void moveCamera(LatLng latLng, GoogleMap map) {
        // Centres on the point at street-level zoom 16.
        CameraPosition pos = new CameraPosition.Builder().target(latLng)
                .zoom(16.0F)
                .build();

        GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The info window appears only after the animation completes; a cancelled
                // animation does nothing.
                if (locationMarker != null) {
                    locationMarker.showInfoWindow();
                }
            }

            @Override
            public void onCancel() {

            }
        };
        map.animateCamera(CameraUpdateFactory.newCameraPosition(pos), callback);
    }

    private void addMarker(LatLng latLng, String title, String datetime, GoogleMap map) {
        // Reuses the rendered avatar marker once it exists, otherwise renders one now.
        BitmapDescriptor icon;
        if (markerBitmap != null)
            icon = BitmapDescriptorFactory.fromBitmap(markerBitmap);
        else
            icon = BitmapDescriptorFactory.fromBitmap(renderMarkerBitmap(this));

        MarkerOptions options = new MarkerOptions();
        options.position(latLng).icon(icon);
        // Markers pile up unless map.clear() runs first. The idle listener clears the map, while
        // onConnected and the locate button do not.
        locationMarker = map.addMarker(options);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Offers a resolution when one exists, otherwise shows the Play services error dialog.
        if (pendingResolution)
            return;
        // A resolvable failure starts the resolution screen with request code 1001. If the intent
        // can't be sent, the flag is reset and connection is retried.
        if (result.hasResolution()) {
            try {
                pendingResolution = true;
                result.startResolutionForResult(this, 1001);
            } catch (IntentSender.SendIntentException e) {
                pendingResolution = false;
                apiClient.connect();
            }
        } else {
            // With no resolution, Play services shows its own error dialog, which may be null for
            // unknown codes.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 1001);
            if (dialog != null)
                dialog.show();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Returns until the map exists; onMapReady calls this again.
        if (map == null)
            return;
        // Either fine or coarse permission is enough. With neither granted nothing happens, and no
        // permission request is made here.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // May return null when the provider has no cached fix, which selects the default
            // branch.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (lastLocation != null) {
                // Skips the idle after this animation so the marker stays on the device position.
                // The default branch leaves the flag false, so its idle re-marks and geocodes the
                // camera centre again.
                skipNextIdle = true;
                currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                addMarker(currentLatLng, "title", "datetime", map);
                moveCamera(currentLatLng, map);
                reverseGeocode(currentLatLng);
            } else {
                addMarker(defaultLatLng, "title", "datetime", map);
                moveCamera(defaultLatLng, map);
                reverseGeocode(defaultLatLng);
            }

            // Updates arrive in onLocationChanged.
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Geocodes only until the first camera idle has been handled. This refreshes
        // selectedLocation and the list but does not move the marker or the camera.
        if (location != null && lastCameraTarget == null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            reverseGeocode(latLng);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                // With no "from" extra, the send button does nothing.
                if (fromScreen != null) {

                    if (fromScreen.equals("from_edit_host")) {

                        if (selectedLocation != null || activityName != null) {
                            // activityName is compared with the simple class name of the calling
                            // screen.
                            if (activityName.equals(ActivityEditHostingThirdNew.class.getSimpleName())) {

                                Intent i = new Intent();
                                Bundle b = new Bundle();
                                // Stores the selected location, converted with a second argument
                                // of 1, as a JSON string on hostModel.
                                hostModel.setMapAddress(LocationBeanConverter.toLocationBean(selectedLocation, 1).toJson().toString());
                                b.putParcelable("hostModel", hostModel);
                                // Only the third-screen flow also returns the hosting profile; the
                                // add-hosting flow returns hostModel alone.
                                b.putParcelable("mHostingProfile", hostingProfile);
                                i.putExtras(b);
                                // RESULT_OK with this intent delivers the data to the caller's
                                // onActivityResult.
                                setResult(Activity.RESULT_OK, i);
                                finish();

                            } else if (activityName.equals(ActivityAddHostingFourthNew.class.getSimpleName())) {

                                Intent i = new Intent();
                                Bundle b = new Bundle();
                                hostModel.setMapAddress(LocationBeanConverter.toLocationBean(selectedLocation, 1).toJson().toString());
                                b.putParcelable("hostModel", hostModel);
                                i.putExtras(b);
                                setResult(Activity.RESULT_OK, i);
                                finish();

                            }

                        }

                    } else if (fromScreen.equals("from_bill")) {
                        progressView.setVisibility(View.VISIBLE);
                        rotateAnimation = AppUtils.startRotation(spinnerIcon);
                        // The snapshot is processed, saved as a PNG and uploaded, and the uploaded
                        // URL then goes into the bill request. The spinner started here is
                        // cancelled in the bill response callback, or at once if saving fails.
                        map.snapshot(new GoogleMap.SnapshotReadyCallback() {

                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                // PatchTask processes the snapshot before it is saved as a PNG.
                                // saveBitmap returns null on any exception.
                                File file = saveBitmap(PatchTask.processBitmap(bitmap));
                                if (file != null && file.exists()) {
                                    uploadImage(file);
                                } else {
                                    progressView.setVisibility(View.GONE);
                                    if (rotateAnimation != null)
                                        rotateAnimation.cancel();
                                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    } else if (fromScreen.equals("from_bill_adress")) {

                        // The bill-address flow starts the named screen again with the address
                        // JSON and bill id instead of returning a result.
                        if (activityName.equals(ActivityHostPendingRequest.class.getSimpleName())) {
                            Intent intent = new Intent(this, ActivityHostPendingRequest.class);
                            intent.putExtra("address", LocationBeanConverter.toLocationBean(selectedLocation, 1).toJson().toString());
                            intent.putExtra("bill_id", billId);
                            startActivity(intent);
                            finish();
                        } else if (activityName.equals(ActivityAddHostingFourthNew.class.getSimpleName())) {
                            Intent intent = new Intent(this, ActivityAddHostingFourthNew.class);
                            intent.putExtra("address", LocationBeanConverter.toLocationBean(selectedLocation, 1).toJson().toString());
                            intent.putExtra("bill_id", billId);
                            startActivity(intent);
                            finish();
                        } else if (activityName.equals(ActivityInviteWithAccommodation.class.getSimpleName())) {
                            Intent intent = new Intent(this, ActivityInviteWithAccommodation.class);
                            // This target uses the single-argument converter, unlike the other two
                            // branches.
                            intent.putExtra("address", LocationBeanConverter.toLocationBean(selectedLocation).toJson().toString());
                            intent.putExtra("tag", billTag);

                            Bundle b = new Bundle();
                            b.putParcelable("info", chooseHost);
                            intent.putExtras(b);
                            startActivity(intent);
                            finish();
                        }

                    }

                }

                break;
            // Moves to the device position and adds a marker without clearing. Because
            // skipNextIdle stays false, the idle that follows clears, re-marks and geocodes if the
            // camera target changed. The button does nothing while currentLatLng is null.
            case R.id.iv_location: {
                if (currentLatLng != null) {
                    moveCamera(currentLatLng, map);
                    addMarker(currentLatLng, "", null, map);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 1001 is handled. It ends the pending resolution and connects again when the
        // user resolved it, unless a connection is already under way or done.
        if (requestCode == 1001) {
            pendingResolution = false;
            if (resultCode == RESULT_OK) {
                if (!apiClient.isConnecting() && !apiClient.isConnected())
                    apiClient.connect();
            }
        }
    }

    protected void startLocationUpdates() {
        // Needs either location permission and a built client; otherwise no updates are requested.
        if (((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                && apiClient != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    protected void stopLocationUpdates() {
        // Removing updates is skipped while disconnected.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    /**
     * Calls the Geocoder synchronously on the calling thread and requests up to three results, of
     * which only the first is used.
     */
    public void reverseGeocode(LatLng latLngs) {
        if (geocoder == null)
            geocoder = new Geocoder(this);

        List<Address> addresses;
        try {
            // The old list is emptied and then replaced. The adapter gets the new list only when
            // showAddressList runs.
            if (addressLines != null)
                addressLines.clear();
            addressLines = new ArrayList<String>();

            addresses = geocoder.getFromLocation(latLngs.latitude, latLngs.longitude, 3); // Only retrieve a maximum of 3 addresses.
            // With no result, selectedLocation keeps its previous value and no message is posted.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                // addressDetails takes the geocoded address's own coordinates, while
                // selectedLocation below keeps the requested point.
                addressDetails.clearData();
                addressDetails.setLatitude(address.getLatitude());
                addressDetails.setLongitude(address.getLongitude());

                int  addressMaxLine = address.getMaxAddressLineIndex();
                for (int i = 0; i <= addressMaxLine; i++) {
                    addressLines.add(address.getAddressLine(i));
                }
                if (addressLines != null && addressLines.size() > 0) {
                    selectedLocation.clearDate();
                    selectedLocation.setLatitude(latLngs.latitude);
                    selectedLocation.setLongitude(latLngs.longitude);
                    // The first line is the default choice; it matches row 0, which
                    // showAddressList marks as selected.
                    selectedLocation.setAddress(addressLines.get(0));
                    countryCode = address.getCountryCode();
                    // Location type is 1 when the country code equals "179", otherwise 0.
                    if ("179".equals(address.getCountryCode())) {
                        selectedLocation.setLocationType(1);
                    } else {
                        selectedLocation.setLocationType(0);
                    }

                    // arg1 2 makes the handler call showAddressList.
                    Message msg = new Message();
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                }


            }
        } catch (IOException e) {
            // On an IOException the stack trace is printed and the previous selection is kept.
            e.printStackTrace();
        }
    }

    private void showAddressList() {
        if (adapter == null)
            adapter = new AdapterGoogleLocation(this);

        // Resetting the adapter on each call rebinds it to the latest addressLines.
        nearListView.setAdapter(adapter);
        adapter.setSelectedPosition(0);
        adapter.setAddresses(addressLines);
        adapter.notifyDataSetChanged();
        // Limits the visible list to at most four rows.
        setListViewHeight(nearListView, 4);
        nearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (addressLines == null
                        || addressLines.size() == 0)
                    return;
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                selectedLocation.clearDate();
                // A row tap keeps the first result's coordinates and changes only the address text
                // and the location type.
                selectedLocation.setLatitude(addressDetails.getLatitude());
                selectedLocation.setLongitude(addressDetails.getLongitude());
                selectedLocation.setAddress(addressLines.get(position));
                if ("179".equals(countryCode)) {
                    selectedLocation.setLocationType(1);
                } else {
                    selectedLocation.setLocationType(0);
                }
            }
        });
    }

    /**
     * Sets the list height to the measured height of the first min(count, numberOfShow) rows plus
     * one divider per item after the first, counted over all items. For example, six rows of 100px
     * with a 2px divider and numberOfShow 4 give 400 + 2 × 5 = 410.
     */
    public static void setListViewHeight(ListView listView, int numberOfShow) {

        ListAdapter adapter = listView.getAdapter();

        if (adapter != null) {
            int totalHeight = 0;

            int adapterCount = adapter.getCount();
            if (adapterCount > numberOfShow)
                adapterCount = numberOfShow;

            for (int i = 0; i < adapterCount; i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                // measure(0, 0) passes unspecified specs of size 0. The height from this second
                // measure is the one summed.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int listViewHeight = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

            params.height = listViewHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * The view's tag is set to myAvatar. Each posted callback then sets an image only when
     * avatarUrl equals that tag.
     */
    public void loadAvatar(final String avatarUrl, final ImageView imageView) {
        imageView.setTag(myAvatar);
        AvatarLoader loader = new AvatarLoader(avatarUrl);
        loader.loadIcon(new IconListener() {
            @Override
            public void onIconLoaded(final BitmapDrawable icon) {
                // The icon may arrive on another thread, so applying it is posted to the handler.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (imageView.getTag() != null) {
                            if (avatarUrl.equals(imageView.getTag())) {
                                imageView.setImageBitmap(icon.getBitmap());
                            }
                        }
                    }
                });

            }
        });
        // A drawable returned right away is applied via the handler, and message 3 then re-renders
        // markerBitmap. The asynchronous path above does not send message 3.
        final BitmapDrawable icon = loader.getDrawable();
        if (icon != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (imageView.getTag() != null) {
                        if (avatarUrl.equals(imageView.getTag())) {
                            imageView.setImageBitmap(icon.getBitmap());
                            Message msg = new Message();
                            msg.arg1 = 3;
                            handler.sendMessage(msg);
                        }
                    }
                }
            });

        }

    }

    /**
     * Created without a looper argument, so it runs on the thread that built the activity. In this
     * class, reverseGeocode sends arg1 2 and loadAvatar sends 3. Values 1 and -11 also show the
     * list, and 4 and 5 cancel the spinner and finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                case 3:
                    markerBitmap = renderViewToBitmap(markerView);

                    break;
                case 2:

                    showAddressList();

                    break;

                case 1:

                    showAddressList();
                    break;
                case -11:

                    showAddressList();
                    break;
                case 4:
                    if (rotateAnimation != null)
                        rotateAnimation.cancel();
                    finish();
                    break;
                case 5:
                    if (rotateAnimation != null)
                        rotateAnimation.cancel();
                    finish();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * The pixel counts go in directly as measure specs. Their mode bits are zero, so they measure
     * as unspecified and the bitmap gets the view's wrap-content size.
     */
    public Bitmap renderViewToBitmap(View vw) {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        vw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        vw.measure(metrics.widthPixels, metrics.heightPixels);
        vw.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        vw.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(
                vw.getMeasuredWidth(),
                vw.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        vw.draw(c);

        return b;
    }


    private File saveBitmap(Bitmap bmp) {
        // Null when external storage isn't mounted.
        String sdcard = getStorageDirectory();
        String path = sdcard + "/travelPal/location";
        try {
            File pathF = new File(path);
            // The file name is a hash of the current time in milliseconds, for example
            // "<hash>.png" under /travelPal/location.
            path += "/" + HashHelper.hash(System.currentTimeMillis() + "") + ".png";
            File file = new File(path);
            if (!pathF.exists())
                pathF.mkdirs();
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = null;
            out = new FileOutputStream(file);
            if (out != null) {
                try {
                    // PNG is lossless, so the quality value 90 has no effect.
                    bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    // The stream is closed even when compress or flush throws, and the exception
                    // then reaches the catch below.
                    out.close();
                }
                return file;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the external storage root path only when the state is MEDIA_MOUNTED, otherwise null.
     */
    private String getStorageDirectory() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory(); //获取根目录
        }
        if (sdDir != null) {
            return sdDir.toString();
        } else {
            return null;
        }
    }

    /**
     * Builds the Play services error dialog from the error code stored under argument key "1",
     * using request code 1001.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = getArguments().getInt("1");
            return GoogleApiAvailability.getInstance().getErrorDialog(this.getActivity(), errorCode, 1001);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dismisses the dialog passed in when the fragment is dismissed.
            dialog.dismiss();
        }
    }

    /**
     * Posts the picked location, with its snapshot URL, to the bill API as operation "7". It
     * returns without sending when the app reports offline or billId is null or empty.
     */
    private void sendBillRequest(TPLocationBean gloc) {

        if (ProgramHelper.getApp().isOffline(true))
            return;
        if (billId != null && !"".equals(billId)) {

            String action;
            // locationTag "travel" selects the traveller action; any other value, null included,
            // selects the host action.
            if ("travel".equals(locationTag)) {
                action = "TravelerHandleRequest";
            } else {
                action = "HosterHandleRequest";
            }

            // The signature is built from the profile and the chosen action.
            String signature = DisplayFormatter.buildSignature(getProfile(), action);

            com.zenvitor.android.net.RequestParams params = new com.zenvitor.android.net.RequestParams(); // 请求参数
            // 拼凑请求参数
            params.put("BundleID", My.Application.getBundleId());

            // The session is added only when a non-empty session id exists.
            if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
                params.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
            UploadRequest uploadRequest = HttpClientManager.url(AppUtils.getApiBaseUrl())
                    .tag(this)
                    .params("signature", signature)
                    .params("action", action)
                    .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                    .params("UserId", DisplayFormatter.getUserId(getProfile()))
                    .params("TravelBillId", billId)
                    .params("operation", "7")
                    .params("message", gloc.toJson().toString());
            // JsonCallback parses the body into a RequestHandlerBean before onResponse runs.
            uploadRequest.requestMode(RequestMode.DEFAULT).execute(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
                @Override
                public void onResponse(boolean isSuccess, RequestHandlerBean t, Request request, Response response) {
                    // A null response triggers none of the branches, so the spinner keeps running
                    // and the screen stays open.
                    if (response != null) {
                        if (response.isSuccessful()) {
                            if (t != null && t.list != null) {
                                // The analytics event is logged whenever a list is present, before
                                // its status is checked.
                                AnalyticsTracker.logEvent("Finish Request"); //Analytics
                                ArrayList<RequestHandlerBean.BillStatusInfo> list = t.list;
                                if (list.size() > 0) {
                                    // Only a first entry with bill_status "7" shows the finished
                                    // toast. Every other branch cancels the spinner, finishes and
                                    // shows the failure toast.
                                    if ("7".equals(list.get(0).bill_status)) {
                                        if (rotateAnimation != null)
                                            rotateAnimation.cancel();
                                        finish();
                                        if (isFinishing())
                                            finish();
                                        Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.finished_booking), Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (rotateAnimation != null)
                                            rotateAnimation.cancel();
                                        finish();
                                        if (isFinishing())
                                            finish();
                                        Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (rotateAnimation != null)
                                        rotateAnimation.cancel();
                                    finish();
                                    if (isFinishing())
                                        finish();
                                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (rotateAnimation != null)
                                    rotateAnimation.cancel();
                                finish();
                                if (isFinishing())
                                    finish();
                                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (rotateAnimation != null)
                                rotateAnimation.cancel();
                            finish();
                            if (isFinishing())
                                finish();
                            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Uploads the PNG through SessionManager, paired with the integer 4. A non-empty URL goes into
     * the bill request, and an empty one offers a retry with the same file.
     */
    private void uploadImage(final File imgFile) {
        SessionManager.uploadAvatar(new Pair<File, Integer>(imgFile, 4),
                new TextCallback() {
                    @Override
                    public void onTextReceived(String url) {
                        if (!TextUtils.isEmpty(url)) {
                            if (selectedLocation != null) {
                                TPLocationBean bean = toLocationBean(selectedLocation, url);
                                sendBillRequest(bean);
                            }
                            // Cleared after the bill request has been sent.
                            uploadedUrl = null;
                        } else {
                            showUploadRetryDialog(imgFile);
                        }
                    }

                }, getProfile());
    }

    /**
     * Copies the name, address and location type, writes the coordinates as strings, fixes the
     * type at 1 and attaches the uploaded image URL.
     */
    private TPLocationBean toLocationBean(GoogleBeen gloc, String url) {
        TPLocationBean location = new TPLocationBean();
        location.setName(gloc.getName());
        location.setAddress(gloc.getAddress());
        location.setType(1);
        // Concatenation turns the double into its string form, for example 40.43 becomes "40.43".
        location.setLatitude(gloc.getLatitude() + "");
        location.setLongitude(gloc.getLongitude() + "");
        location.setAddressUrl(url);
        location.setLocationType(gloc.getLocationType());
        return location;
    }

    private void showUploadRetryDialog(final File imgFile) {
        // The dialog goes on the app's top activity. When there is none, no retry is offered.
        Activity activity = ProgramHelper.getApp().getTopActivity();
        if (activity == null)
            return;

        Dialogs.show(activity,
                null,
                ProgramHelper.getApp().getString(R.string.cant_upload_avatar),
                ProgramHelper.getApp().getString(R.string.retry),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry repeats the whole upload and, on success, the bill request.
                        uploadImage(imgFile);
                    }
                },
                ProgramHelper.getApp().getString(R.string.ok),
                null, null, null);
    }

    /**
     * Inflates a fresh marker layout, starts loading the avatar into it and draws it at once. The
     * avatar is applied in posted runnables that run after this method returns, so this bitmap is
     * drawn before any avatar is set. Later markers use markerBitmap once message 3 renders
     * markerView.
     */
    public Bitmap renderMarkerBitmap(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_manker_postion, null);

        CircleImageView avatar = (CircleImageView) view.findViewById(R.id.iv_head);

        // avatarUrl and the tag are both myAvatar here, so a loaded icon would match the tag.
        loadAvatar(myAvatar, avatar);


        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context)
                .getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured the same way as in renderViewToBitmap, which gives the wrap-content size.
        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        view.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(
                view.getMeasuredWidth(),
                view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        view.draw(c);

        return b;

    }

}
