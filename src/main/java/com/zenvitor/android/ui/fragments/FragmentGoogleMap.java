/*
 * Hosts a Google Maps MapView and forwards the fragment's lifecycle calls to it. The map is
 * requested asynchronously once the view exists. When it is ready, the fragment enables the
 * my-location layer and traffic, centres the camera and drops one marker, but only if a location
 * permission is already held. Without either permission the map is left at its defaults.
 */
package com.zenvitor.android.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenvitor.travel.android.R;

public class FragmentGoogleMap extends HPFragment implements OnMapReadyCallback {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the activity as context and no parent.
        return View.inflate(getActivity(), R.layout.fragment_google_map, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (MapView) view.findViewById(R.id.map);
        // The saved state must reach MapView.onCreate before the map is used, because MapView
        // needs its lifecycle forwarded.
        mapView.onCreate(savedInstanceState);
        // The map callback goes to this fragment.
        mapView.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Forwarded before super.onPause, the reverse of the order used in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the view rather than the fragment, because the MapView belongs to this
        // view.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // One point serves both as the camera target and as the marker position.
        LatLng sydney = new LatLng(3.0659259E07, 1.04065762E08);
        // Either fine or coarse location is enough. The check guards setMyLocationEnabled, which
        // requires a location permission.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

            googleMap.setMyLocationEnabled(true);
            googleMap.setTrafficEnabled(true);
            // Zoom level 13 is applied in the same move as the centring.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 13));
            googleMap.addMarker(new MarkerOptions().title("Sydney").snippet("The most populous city in Australia.").position(sydney));
        }
    }

}
