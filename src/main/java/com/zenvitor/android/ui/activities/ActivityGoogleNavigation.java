/*
 * Shows one place on a Google map with an avatar marker and can hand navigation off to an
 * installed map app. onCreate reads the place from the launching intent into origin and
 * targetLatLng, starts a Play services client and a location-settings check, and asks for the map
 * asynchronously. onMapReady then draws the marker and centres the camera on it. When the client
 * connects, the last known device position goes into currentLatLng, which the location and
 * navigation buttons need. The navigation button reverse-geocodes that position into
 * destinationBean, lists the installed map packages and builds a launch intent for the one picked,
 * while avatar loading redraws the marker through the handler on the main thread.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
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
import com.zenvitor.android.bean.GoogleBeen;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.map.AdapterMaps;
import com.zenvitor.android.map.CoordinateConverter;
import com.zenvitor.android.map.Coordinates;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.ui.custom.travel_view.CircleImageView;
import com.zenvitor.travel.android.R;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the three buttons, the Play services connection and location
 * listener, and the map-ready callback, so all of these callbacks arrive on this one activity
 * instance.
 */
public class ActivityGoogleNavigation extends HPActivityBase implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback {

    private ImageView backButton, locationButton, navigationButton;
    private TextView nameText, addressText;
    private LinearLayout locationLayout, parentLayout;
    private GoogleMap googleMap;
    /**
     * Position of the place from the intent. It stays null when the intent has no extras, and then
     * neither onMapReady nor the avatar redraw adds a marker.
     */
    private LatLng targetLatLng;
    /**
     * Device position from the last known fix read in onConnected. It stays null until a fix
     * exists, and both the location and navigation buttons do nothing while it is null.
     */
    private LatLng currentLatLng;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Marker marker;
    /**
     * Place read from the intent, with coordinates converted for type 2 input or replaced by
     * defaultLatLng. Its coordinates and address feed the marker, the address text and the
     * navigation URLs.
     */
    private GoogleBeen origin;
    private String fromSource;
    private Location lastLocation;
    /**
     * Snapshot of markerView taken after the avatar arrives. While it is null, addCustomMarker
     * renders a fresh marker layout instead.
     */
    private Bitmap markerBitmap;
    /**
     * Marker layout inflated once in findViews and never attached to the window. It is only
     * measured and drawn into a bitmap by captureView.
     */
    private View markerView;
    private CircleImageView headImage;
    private String avatarUrl;
    /**
     * Set in readIntent to a third of the display width and a fifth of its height. For example, a
     * 1080 by 1920 pixel display gives 360 and 384.
     */
    private int maxWidth, maxHeight;
    /**
     * Address lines of the first geocoder result, rebuilt on each reverseGeocode call.
     */
    private ArrayList<String> packages;
    private Geocoder geocoder;
    /**
     * Built by reverseGeocode from currentLatLng each time the navigation button is pressed,
     * before the chooser opens, so the chooser's click handler always finds it set.
     */
    private GoogleBeen destinationBean;
    /**
     * The four package constants are checked for installation and matched against the picked
     * chooser entry. buildInstalledMapList adds them in the order baiduPackage, googlePackage,
     * tencentPackage, autonaviPackage.
     */
    private final String baiduPackage = "com.baidu.BaiduMap";
    private final String autonaviPackage = "com.autonavi.minimap";
    private final String tencentPackage = "com.tencent.map";
    private final String googlePackage = "com.google.android.apps.maps";
    /**
     * Request code shared by the connection resolution and the error dialog, so onActivityResult
     * clears resolvingError for either one.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * True while a resolution screen or error dialog is showing. It is saved in
     * onSaveInstanceState and restored in onCreate, so recreating the activity does not start a
     * second one.
     */
    private boolean resolvingError = false;
    /**
     * Fallback position used by readIntent when the intent's coordinates are missing or empty.
     */
    private LatLng defaultLatLng = new LatLng(40.43, 74.00);
    private final int optionFour = 4;
    private final int optionFive = 5;
    private Boolean hasLastLocation = false;
    // arg1 3: the avatar is loaded, redraw the marker; arg1 4: close the screen
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 3:
                    if (googleMap != null) {
                        // Clearing removes every marker, including a pin added by the location
                        // button, before the target marker is drawn again with the new avatar
                        // bitmap.
                        googleMap.clear();
                    }
                    // Runs on the main looper after loadAvatar has set the image, so the capture
                    // includes the avatar. addCustomMarker then prefers this bitmap over a freshly
                    // rendered one.
                    markerBitmap = captureView(markerView);
                    if (targetLatLng != null && googleMap != null) {
                        addCustomMarker(targetLatLng, "title", "datetime", googleMap);
                        moveCameraToMarker(targetLatLng, googleMap);
                    }
                    break;
                case 4:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_navigation);
        // findViews must run before readIntent, because readIntent writes the address text and the
        // button visibility.
        findViews();
        readIntent();
        // Restores the flag written by onSaveInstanceState, so a recreated activity does not
        // reopen a resolution already in progress.
        resolvingError = savedInstanceState != null
                && savedInstanceState.getBoolean("resolving_error", false);
        // The client and the location request must exist before the settings check below is built
        // and before onStart connects.
        buildGoogleApiClient();
        createLocationRequest();
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient,
                        builder.build());
        result.setResultCallback(new ResultCallback() {

            @Override
            public void onResult(@NonNull Result result1) {
                handleSettingsResult((LocationSettingsResult) result1);
            }

            public void handleSettingsResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                locationSettingsResult.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED is acted on. Any other status code leaves the screen as
                // it is.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Request code 3 differs from REQUEST_RESOLVE_ERROR, so
                            // onActivityResult does not act on the result of this settings screen.
                            status.startResolutionForResult(ActivityGoogleNavigation.this, 3);
                        } catch (IntentSender.SendIntentException thrown) {
                        }
                        break;
                }
            }
        });

        final MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        // onMapReady runs later on the main thread. readIntent has already set targetLatLng, so
        // the marker can be drawn right away.
        mapFragment.getMapAsync(this);
        if (avatarUrl != null) {
            // The tag is set before loading so loadAvatar's callbacks can tell that this image
            // still expects this URL.
            headImage.setTag(avatarUrl);
            loadAvatar(avatarUrl, headImage);
        }
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        navigationButton.setOnClickListener(this);
    }

    private void readIntent() {
        maxWidth = getWindowManager().getDefaultDisplay().getWidth() / 3;
        maxHeight = getWindowManager().getDefaultDisplay().getHeight() / 5;
        Intent intent = getIntent();
        if (intent != null) {
            avatarUrl = intent.getStringExtra("my_avatar");
            fromSource = intent.getStringExtra("from");
            if (intent.getExtras() != null) {
                // The extras should hold a TPLocationBean under location_result. Its type decides
                // whether the coordinates are used as given (1) or passed through bd09ToWgs84 (2).
                TPLocationBean tpLocationBean = intent.getExtras().getParcelable("location_result");
                if (tpLocationBean.getType() == 1) {
                    origin = new GoogleBeen();
                    // For type 1, a latitude of "-1", an empty latitude or an empty longitude counts as missing.
                    // parseDouble throws NumberFormatException on any other non-numeric text.
                    if (tpLocationBean.getLatitude() != null && !"-1".equals(tpLocationBean.getLatitude()) && !"".equals(tpLocationBean.getLatitude()) && tpLocationBean.getLongitude() != null && !"".equals(tpLocationBean.getLongitude())) {
                        double latitude = Double.parseDouble(tpLocationBean.getLatitude());
                        double longitude = Double.parseDouble(tpLocationBean.getLongitude());
                        origin.setLatitude(latitude);
                        origin.setLongitude(longitude);
                        origin.setAddress(tpLocationBean.getAddress());
                        origin.setName(tpLocationBean.getName());
                    } else {
                        origin.setLatitude(defaultLatLng.latitude);
                        origin.setLongitude(defaultLatLng.longitude);
                    }
                } else if (tpLocationBean.getType() == 2) {
                    origin = new GoogleBeen();
                    // Type 2 treats only null or empty text as missing, so "-1" is parsed and
                    // converted like any other number.
                    if ((tpLocationBean.getLatitude() != null && !"".equals(tpLocationBean.getLatitude()) && tpLocationBean.getLongitude() != null && !"".equals(tpLocationBean.getLongitude()))) {
                        double latitude_1 = Double.parseDouble(tpLocationBean.getLatitude());
                        double longitude_1 = Double.parseDouble(tpLocationBean.getLongitude());
                        origin.setAddress(tpLocationBean.getAddress());
                        origin.setName(tpLocationBean.getName());
                        Coordinates latLng2 = CoordinateConverter.bd09ToWgs84(latitude_1, longitude_1);
                        origin.setLatitude(latLng2.getLatitude());
                        origin.setLongitude(latLng2.getLongitude());
                    } else {
                        origin.setLatitude(defaultLatLng.latitude);
                        origin.setLongitude(defaultLatLng.longitude);
                    }
                }

                targetLatLng = new LatLng(origin.getLatitude(), origin.getLongitude());
                addressText.setText(origin.getAddress());

                // The source from_bill_adress hides both the navigation and the location buttons,
                // which leaves a map that can only be viewed.
                if ((fromSource != null) && (fromSource.equals("from_bill_adress"))) {
                    navigationButton.setVisibility(View.GONE);
                    locationButton.setVisibility(View.GONE);
                } else {
                    navigationButton.setVisibility(View.VISIBLE);
                    locationButton.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    private void findViews() {
        // Inflated with a null parent so the view stays detached. headImage is the avatar holder
        // inside it and receives the loaded picture.
        markerView = LayoutInflater.from(this).inflate(R.layout.layout_manker_postion, null);
        headImage = (CircleImageView) markerView.findViewById(R.id.iv_head);
        backButton = (ImageView) findViewById(R.id.iv_back);
        locationButton = (ImageView) findViewById(R.id.iv_location);
        nameText = (TextView) findViewById(R.id.tv_name);
        addressText = (TextView) findViewById(R.id.tv_context);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        navigationButton = (ImageView) findViewById(R.id.iv_navigation);
    }

    @Override
    protected void onStart() {
        // Connecting here pairs with the disconnect in onStop. onMapReady and onResume reconnect
        // only if the client is not already connected.
        apiClient.connect();
        super.onStart();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }

        // Draws the target marker with whichever bitmap is ready. If the avatar arrives later, the
        // handler clears the map and draws the marker again.
        if (targetLatLng != null) {
            addCustomMarker(targetLatLng, "title", "datetime", map);
            moveCameraToMarker(targetLatLng, map);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopLocationUpdates removes updates only while the client is connected, and skips the
        // call otherwise.
        stopLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    private synchronized void buildGoogleApiClient() {
        // The client carries the Places and LocationServices APIs and reports connection success
        // and failure back to this activity.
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
        // Asks for a high-accuracy fix every 5000 ms. The settings check in onCreate is built from
        // this same request.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Animates to zoom 16 on the given position. The info window shows only when the animation
     * finishes; a cancelled animation shows nothing.
     */
    private void moveCameraToMarker(final LatLng position, final GoogleMap map) {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(position)
                        .zoom(16).build()), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (marker != null)
                    marker.showInfoWindow();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Uses the captured avatar bitmap when there is one, and otherwise renders a new marker layout
     * through createMarkerBitmap. The new marker replaces the one held in the marker field.
     */
    private void addCustomMarker(LatLng position, final String title, final String subTitle, final GoogleMap map) {
        BitmapDescriptor bitmapDescriptor;
        if (markerBitmap != null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap);
        } else {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(this.createMarkerBitmap(this));
        }
        MarkerOptions options = new MarkerOptions();
        options.position(position)
                .icon(bitmapDescriptor);
        marker = map.addMarker(options);
    }

    /**
     * Because onFinish reads the marker field only when the animation ends, it shows the info
     * window of the last marker added, such as the pin that onClick adds right after this call.
     */
    private void moveCameraToDefault(final LatLng position, final GoogleMap map) {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(position)
                        .zoom(16).build()), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (marker != null)
                    marker.showInfoWindow();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void addDefaultMarker(LatLng position, final String title, final String subTitle, final GoogleMap map) {
        // Uses the library's default pin instead of the avatar image.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.defaultMarker();
        MarkerOptions options = new MarkerOptions();
        options.position(position)
                .icon(bitmapDescriptor);
        marker = map.addMarker(options);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // resolvingError is set before the resolution starts, so repeated failures do not stack
        // screens. The error dialog also uses REQUEST_RESOLVE_ERROR, so its result clears the flag
        // in onActivityResult, as does dismissing the dialog.
        if (!resolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    resolvingError = true;
                    connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, the client simply tries to connect
                    // again.
                    apiClient.connect();
                }
            } else {
                showErrorDialog(connectionResult.getErrorCode());
                resolvingError = true;
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reading the last location and requesting updates need either fine or coarse location
        // permission. Without both, nothing is read and currentLatLng stays null.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // getLastLocation can return null when no fix is cached, and currentLatLng then keeps
            // its earlier value.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (lastLocation != null) {
                hasLastLocation = true;
                currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    private void showErrorDialog(int errorCode) {
        // The error code travels in the fragment arguments under key "1", so the dialog can be
        // rebuilt after the fragment is recreated.
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("1", errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /**
     * Static, with a public no-argument constructor, so the fragment manager can recreate it. It
     * shows the Play services error dialog for the stored code.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt("1");
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    this.getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The instanceof check also rejects a null activity, so a detached fragment leaves the
            // flag alone.
            if (getActivity() instanceof ActivityGoogleNavigation) {
                ((ActivityGoogleNavigation) getActivity()).resolvingError = false;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_location:
                // Centres on the device position and adds a default pin there. The target marker
                // stays on the map.
                if (currentLatLng != null) {
                    moveCameraToDefault(currentLatLng, googleMap);
                    addDefaultMarker(currentLatLng, "", null, googleMap);
                }
                break;
            case R.id.iv_navigation:
                if (currentLatLng != null) {
                    // reverseGeocode runs before the chooser opens, so destinationBean is filled
                    // when an entry is picked. This call waits on the geocoder.
                    reverseGeocode(currentLatLng);
                    List<String> mapPackages = buildInstalledMapList();
                    // buildInstalledMapList never returns null, so an empty list is the only case
                    // that leads to the toast.
                    if (mapPackages != null && mapPackages.size() > 0) {
                        showMapChooser(mapPackages);
                    } else {
                        Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.no_map), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_RESOLVE_ERROR results are handled. After a successful resolution the client
        // reconnects, unless it is already connecting or connected.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            resolvingError = false;
            if (resultCode == RESULT_OK) {
                if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                    apiClient.connect();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key matches the one read back in onCreate.
        outState.putBoolean("resolving_error", resolvingError);
    }

    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The cast selects the Play services LocationListener overload of
            // requestLocationUpdates.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, (LocationListener) this);
        }
    }

    protected void stopLocationUpdates() {
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, (LocationListener) this);
        }
    }

    /**
     * Handles both a fresh load and a cached one: the listener runs when loadIcon finishes, and
     * getDrawable may return a drawable at once. Each path posts to the main handler and checks
     * the tag, so an image whose tag has since changed is left alone.
     */
    public void loadAvatar(final String avatar, final ImageView imageView) {
        // The tag comes from the field avatarUrl, while the check uses the avatar argument. Both
        // callers here pass avatarUrl, so the two match.
        imageView.setTag(avatarUrl);
        AvatarLoader avatarLoader = new AvatarLoader(avatar);
        avatarLoader.loadIcon(new IconListener() {
            @Override
            public void onIconLoaded(final BitmapDrawable drawable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ((imageView.getTag() != null) && (avatar.equals(imageView.getTag()))) {
                            // sendMessage only queues case 3 behind this runnable, so the image is
                            // set before the handler captures markerView.
                            Message message = new Message();
                            message.arg1 = 3;
                            handler.sendMessage(message);
                            imageView.setImageBitmap(drawable.getBitmap());
                        }
                    }
                });
            }
        });
        final BitmapDrawable cached = avatarLoader.getDrawable();
        if (cached != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ((imageView.getTag() != null) && (avatar.equals(imageView.getTag()))) {
                        imageView.setImageBitmap(cached.getBitmap());
                        Message message = new Message();
                        message.arg1 = 3;
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Renders a detached view into a bitmap of its measured size, so the view needs no window.
     */
    public Bitmap captureView(View view) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The raw pixel counts are passed as measure specs. Their top mode bits are zero, so they
        // act as UNSPECIFIED and the view measures to its wrapped content.
        view.measure(width, height);
        // The layout spans the whole display, but the bitmap takes only the measured size. For
        // example, a view measured at 120 by 140 pixels gives a 120 by 140 bitmap.
        view.layout(0, 0, width, height);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(
                view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Inflates a separate copy of the marker layout. The image that loadAvatar later sets on this
     * copy is not part of the returned bitmap, because the load result is always posted after this
     * method returns. The redraw after loading comes from the handler capturing markerView
     * instead.
     */
    public Bitmap createMarkerBitmap(Context context) {
        View markerView = LayoutInflater.from(context).inflate(R.layout.layout_manker_postion, null);
        CircleImageView headImage = (CircleImageView) markerView.findViewById(R.id.iv_head);
        loadAvatar(avatarUrl, headImage);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The context must be an Activity; this class passes itself.
        Activity activity = (Activity) context;
        WindowManager wm = activity.getWindowManager();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        markerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        markerView.measure(width, height);
        markerView.layout(0, 0, width, height);
        markerView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(
                markerView.getMeasuredWidth(),
                markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        markerView.draw(canvas);
        return bitmap;
    }

    private void showMapChooser(final List<String> mapPackages) {
        final DialogExtended dialog = new DialogExtended(this, R.style.MyDialogTheme);

        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_maps, null);
        dialog.setContentView(view);
        ListView listView = (ListView) view.findViewById(R.id.lv_maps);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        AdapterMaps adapterMaps = new AdapterMaps(ProgramHelper.getContext());
        listView.setAdapter(adapterMaps);
        adapterMaps.setPackages(mapPackages);
        adapterMaps.notifyDataSetChanged();
        // Sizes the list to fit every package, so the dialog shows the whole list at once.
        ActivityGoogleNavigation.setListViewHeight(listView, mapPackages.size());
        Display display = getWindowManager().getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int width = display.getWidth();
        // The dialog is anchored at the bottom, 50 pixels narrower than the display. For example,
        // a 1080-pixel-wide display gives a 1030-pixel dialog.
        lp.width = width - 50;
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final DialogContainer dialogContainer = new DialogContainer(dialog);
        dialogContainer.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mapPackages, the same list that was given to the adapter.
                String packageName = mapPackages.get(position);
                if (packageName.equals(baiduPackage)) {
                    try {
                        // Both points go through wgs84ToGcj02. destinationBean holds the geocoded
                        // device position, and origin holds the place from the intent.
                        Coordinates destinationLatLngWgs84 = CoordinateConverter.wgs84ToGcj02(destinationBean.getLatitude(), destinationBean.getLongitude());
                        Coordinates currentLatLngWgs84 = CoordinateConverter.wgs84ToGcj02(origin.getLatitude(), origin.getLongitude());

                        // The string is an intent: URI, which Intent.getIntent parses into an
                        // intent with the scheme and package written after #Intent.
                        String url = String.format("intent://map/direction?origin=latlng:%s,%s|name:%s&destination=latlng:%s,%s|name:%s&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                                destinationLatLngWgs84.getLatitude(), destinationLatLngWgs84.getLongitude(), Uri.encode(destinationBean.getAddress()), currentLatLngWgs84.getLatitude(), currentLatLngWgs84.getLongitude(), Uri.encode(origin.getAddress()));
                        Intent intent = Intent.getIntent(url);
                        boolean isAppInstalled = isAppInstalled(baiduPackage);
                        if (isAppInstalled && intent != null) {
                            startActivity(intent);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                } else if (packageName.equals(googlePackage)) {
                    // %s formats each double with Double.toString, so 31.2304 and 121.4737 give
                    // google.navigation:q=31.2304,121.4737. Only origin is used here;
                    // destinationBean is not.
                    Uri mIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", origin.getLatitude(), origin.getLongitude()));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, mIntentUri);
                    // Setting the package sends the intent only to googlePackage, which
                    // buildInstalledMapList found installed.
                    mapIntent.setPackage(googlePackage);
                    startActivity(mapIntent);

                } else if (packageName.equals(tencentPackage)) {
                    try {
                        Coordinates destinationLatLngBd09 = CoordinateConverter.gcj02ToBd09(destinationBean.getLatitude(), destinationBean.getLongitude());
                        Coordinates currentLatLngBd09 = CoordinateConverter.gcj02ToBd09(origin.getLatitude(), origin.getLongitude());

                        // An http URL parses into a plain view intent for that address. Both
                        // points go through gcj02ToBd09 before being formatted.
                        String url = String.format("http://apis.map.qq.com/uri/v1/routeplan?type=bus&from=%s&fromcoord=%s,%s&to=%s&tocoord=%s,%s&policy=1&referer=myapp",
                                Uri.encode(destinationBean.getAddress()), destinationLatLngBd09.getLatitude(), destinationLatLngBd09.getLongitude(), Uri.encode(origin.getAddress()), currentLatLngBd09.getLatitude(), currentLatLngBd09.getLongitude());
                        Intent intent = Intent.getIntent(url);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if (packageName.equals(autonaviPackage)) {
                    try {
                        Coordinates currentLatLngBd09 = CoordinateConverter.gcj02ToBd09(origin.getLatitude(), origin.getLongitude());
                        String url;
                        Intent intent;
                        // callnative is 1 when autonaviPackage is installed and 0 otherwise. Both
                        // URLs leave the three from fields empty and put longitude before latitude
                        // in the to field.
                        boolean isAppInstalled = isAppInstalled(autonaviPackage);
                        if (isAppInstalled) {
                            url = String.format("http://uri.amap.com/navigation?from=%s,%s,%s&to=%s,%s,%s&mode=car&policy=1&src=mypage&coordinate=gaode&callnative=1",
                                    "", "", "", currentLatLngBd09.getLongitude(), currentLatLngBd09.getLatitude(), Uri.encode(origin.getAddress()));
                            intent = Intent.getIntent(url);
                        } else {
                            url = String.format("http://uri.amap.com/navigation?from=%s,%s,%s&to=%s,%s,%s&mode=car&policy=1&src=mypage&coordinate=gaode&callnative=0",
                                    "", "", "", currentLatLngBd09.getLongitude(), currentLatLngBd09.getLatitude(), Uri.encode(origin.getAddress()));
                            intent = Intent.getIntent(url);
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog closes after any branch that returns normally, including a package
                // that matches no branch.
                dialogContainer.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogContainer.dismiss();
            }
        });
    }


    /**
     * Adds up the heights of at most managerSize items and sets that sum as the list height. A
     * list of that size then shows without scrolling inside the dialog.
     */
    public static void setListViewHeight(ListView listView, int managerSize) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        // Without an adapter the list height is left unchanged.
        if (listAdapter != null) {
            int adpterSize = listAdapter.getCount();
            if (adpterSize > managerSize)
                adpterSize = managerSize;
            for (int i = 0; i < adpterSize; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For example, three items of 120 pixels with a 2-pixel divider and an adapter count
            // of 3 give 360 + 2 × 2 = 364.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * 判断地图Package是否存在
     */
    private boolean isAppInstalled(String packageName) {
        // This asks the package manager, so the result depends on whether the package is visible
        // to this app.
        return My.Device.isAppInstalled(packageName, this);
    }

    //添加地图项
    private List<String> buildInstalledMapList() {
        // The order here is the order shown in the chooser. The list is never null, and it is
        // empty when none of the packages is installed.
        List<String> maps = new ArrayList<String>();
        if (isAppInstalled(baiduPackage)) {
            maps.add(baiduPackage);
        }
        if (isAppInstalled(googlePackage)) {
            maps.add(googlePackage);
        }
        if (isAppInstalled(tencentPackage)) {
            maps.add(tencentPackage);
        }
        if (isAppInstalled(autonaviPackage)) {
            maps.add(autonaviPackage);
        }
        return maps;
    }

    /**
     * 根据经纬度获取地址信息
     */
    public void reverseGeocode(final LatLng target) {
        // A new bean is made on each call, so a failed lookup never keeps the previous
        // destination.
        destinationBean = new GoogleBeen();
        if (geocoder == null) {
            // The geocoder is created on first use and reused on later calls.
            geocoder = new Geocoder(this);
        }
        try {

            if (packages != null)
                packages.clear();
            packages = new ArrayList<>();
            // getFromLocation blocks on the geocoding service. An IOException leaves only the
            // given coordinates in destinationBean.
            List<Address> list = geocoder.getFromLocation(target.latitude, target.longitude, 3);
            // Only the first of up to three results is used.
            if (list != null && list.size() > 0) {
                Address address = list.get(0);
                // getMaxAddressLineIndex is zero-based, so an index of 1 means two lines. When it
                // returns -1 the loop is skipped and the bean stays as freshly built.
                int position = address.getMaxAddressLineIndex() + 1;
                for (int i = 0; i < position; i++) {
                    packages.add(address.getAddressLine(i));
                }
                if (packages != null && packages.size() > 0) {
                    // clearDate runs before the fields are filled, and the address becomes the
                    // first address line.
                    destinationBean.clearDate();
                    destinationBean.setLatitude(address.getLatitude());
                    destinationBean.setLongitude(address.getLongitude());
                    destinationBean.setAddress(packages.get(0));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a lookup failure the bean keeps the raw device coordinates but gets no address.
            destinationBean.setLatitude(target.latitude);
            destinationBean.setLongitude(target.longitude);
        }
    }

}
