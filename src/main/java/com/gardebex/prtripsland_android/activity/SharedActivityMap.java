/*
 * Shows one shared location on a Google map in a view-only screen. onCreate reads the coordinates
 * from the intent extras into latLngLoad and asks the map fragment for its map. The map arrives
 * later in onMapReady, which passes latLngLoad to chargeMap. chargeMap centers the camera on that
 * point, drops an azure marker there, and lets a tap move the single marker to the tapped point.
 * The marker and the tap handling both depend on a location permission being granted.
 */
package com.gardebex.prtripsland_android.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.utils.Utils;

public class SharedActivityMap extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Stays null until onMapReady supplies it; chargeMap checks this, so it does nothing before
     * the map exists.
     */
    private GoogleMap map = null;
    private LatLng latLngLoad;
    /**
     * Holds the options of the last marker added; each tap clears the map first, so only one
     * marker is shown.
     */
    private MarkerOptions marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        //region Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.drag_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Shared Location");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //endregion

        new Utils(this).setStatusColorBar(R.color.drag_color);

        // Only latitude is null-checked. When it is absent, latLngLoad stays null and the map
        // opens with no marker or camera move. Both values are read as boxed Double extras.
        if (getIntent().getExtras().getSerializable("latitude") != null) {
            latLngLoad = new LatLng((Double) getIntent().getExtras().getSerializable("latitude"), (Double) getIntent().getExtras().getSerializable("longitude"));
        }

        // The shared map layout has a place search view, which this view-only screen hides.
        findViewById(R.id.place_autocomplete_fragment).setVisibility(View.GONE);

        loadMap();
    }

    private void loadMap() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_fragment);

            // The map is delivered later to onMapReady on this activity. A lookup or cast failure
            // is caught and only logged, leaving the screen without a map.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        chargeMap(latLngLoad);
    }

    private void chargeMap(LatLng latLng) {

        if (map != null) {

            map.clear();

            // Either fine or coarse location is enough. With neither granted, nothing below runs:
            // no marker, no camera move and no tap handler.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(false);

                if (latLng != null) {
                    // The camera goes to zoom level 10 and animates over 1500 ms, with no
                    // completion callback.
                    CameraPosition camPos = new CameraPosition.Builder().target(latLng).zoom(10).build();
                    CameraUpdate camUpdate = CameraUpdateFactory.newCameraPosition(camPos);
                    map.animateCamera(camUpdate, 1500, null);

                    marker = new MarkerOptions()
                            .position(latLng)
                            .title("Location")
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

                    map.addMarker(marker);
                }

                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Clearing first drops the previous marker, so a tap moves the marker
                        // instead of adding another; the new one is titled "Place" rather than
                        // "Location".
                        map.clear();

                        marker = new MarkerOptions()
                                .position(latLng)
                                .title("Place")
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

                        map.addMarker(marker);
                    }
                });
            }

        }

    }

}
