/*
 * Lets the user pick a location on a Google map and returns it to the calling activity as latitude
 * and longitude extras. The starting point comes either from coordinates passed in the intent or,
 * when none are given, from a background geocode of the flagship's name. Both paths wait for
 * onMapReady before drawing. chargeMap is the single drawing routine: the initial load, the
 * geocode result and place autocomplete selections all feed it, and it installs a tap listener
 * that moves the marker. The marker field holds the last placed MarkerOptions, which the done
 * action reads when finishing.
 */
package com.gardebex.prtripsland_android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.ws.LatLngWS;
import com.gardebex.prtripsland_android.web.Services;

public class ActivityMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private PlaceAutocompleteFragment autocompleteFragment;
    /**
     * Options of the marker most recently added. It is null until a location is drawn, and the
     * done action reads it to build the result.
     */
    private MarkerOptions marker;
    private GoogleMap map = null;
    private Flagship flagship;
    /**
     * Filled by the background geocode. It stays null when no flagship name is available.
     */
    private LatLngWS latLngWS;
    /**
     * Starting coordinates taken from the intent. When they are set, the geocode lookup is
     * skipped.
     */
    private LatLng latLngLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Activity");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The launching intent must carry an extras bundle, since getExtras() is dereferenced
        // directly.
        if (getIntent().getExtras().getSerializable("flagship") != null) {
            flagship = (Flagship) getIntent().getExtras().getSerializable("flagship");
        }

        // Only the latitude extra is tested. When it is present, the longitude extra is unboxed as
        // well, so the two must be supplied together.
        if (getIntent().getExtras().getSerializable("latitude") != null) {
            latLngLoad = new LatLng((Double)getIntent().getExtras().getSerializable("latitude"),
                    (Double)getIntent().getExtras().getSerializable("longitude"));
        }

        // The map arrives asynchronously in onMapReady. Until then map is null and chargeMap does
        // nothing, so a place picked before the map is ready draws nothing.
        loadMap();

        autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);

        autocompleteFragment.setHint("Search or Tap in the map for a new location");

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {

            @Override
            public void onPlaceSelected(Place place) {
                // Passes the place as well as its coordinates, so the marker gets the place name
                // and a closer zoom.
                chargeMap(place.getLatLng(), place);
            }

            @Override
            public void onError(Status status) {
                Log.i("", "An error occurred: " + status);
            }
        });
    }

    /************************************** Menu **********************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        // With no marker placed, the result is still RESULT_OK and carries 0.0 for both
        // coordinates.
        if (item.getItemId() == R.id.action_done) {
            Intent returnIntent = new Intent();
            if (marker != null) {
                returnIntent.putExtra("latitude", marker.getPosition().latitude);
                returnIntent.putExtra("longitude", marker.getPosition().longitude);
            }
            else {
                returnIntent.putExtra("latitude", 0.0);
                returnIntent.putExtra("longitude", 0.0);
            }

            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            b = true;
        }
        else {
            b = super.onOptionsItemSelected(item);
        }

        return b;
    }

    /*************************************** Methods ***********************************/

    private void loadMap() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            // findFragmentById returns null when the layout lacks the fragment. The resulting
            // exception is caught and only logged, which leaves map null.
            mapFragment.getMapAsync(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialogNeutral(String title, String label) {
        final AlertDialog dialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, title, label);
        dialog.show();
    }

    /*************************************** Interface *********************************/

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Intent coordinates take priority. Without them, the location is geocoded from the
        // flagship name.
        if (latLngLoad == null) {
            new TaskGeocode().execute();
        }
        else {
            chargeMap(latLngLoad, null);
        }
    }

    private void chargeMap(LatLng latLng, Place place) {
        if (map != null) {
            // Clearing first keeps at most one marker on the map.
            map.clear();

            // The marker, the my-location button and the tap listener are set up only when one of
            // the two location permissions is already granted. Otherwise the map stays empty and
            // taps add nothing.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(false);

                // For example, coordinates from the intent give an azure marker titled Location,
                // with the camera animated over 1500 ms to zoom 10.
                if (latLng != null) {
                    CameraPosition camPos = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(10)
                            .build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), 1500, null);

                    marker = new MarkerOptions()
                            .position(latLng)
                            .title("Location")
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

                    map.addMarker(marker);
                }

                // For an autocomplete pick, the zoom-10 marker just drawn is cleared and replaced
                // by one titled with the place name, and the camera is re-targeted at zoom 15.
                // Here latLng is the place's own position, so both steps point at the same spot.
                if (place != null) {
                    map.clear();

                    marker = new MarkerOptions()
                            .position(place.getLatLng())
                            .title((String) place.getName())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

                    map.addMarker(marker);

                    CameraPosition camPos = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(15)
                            .build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), 1500, null);
                }

                // Each call registers the tap listener again, replacing the previous one. A tap
                // clears the map and stores a new marker, so the done action returns the tapped
                // point.
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng point) {
                        map.clear();
                        marker = new MarkerOptions()
                                .position(point)
                                .title("Place")
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

                        map.addMarker(marker);
                    }
                });
            }
        }
    }

    /**
     * Runs the geocode off the main thread behind a non-cancelable progress dialog, then draws the
     * result on the main thread.
     */
    private class TaskGeocode extends AsyncTask<Void, Void, Object> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ActivityMapActivity.this);
            progressDialog.setMessage("Searching places...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            Services services = new Services(ActivityMapActivity.this);

            if (flagship != null) {
                if (flagship.getName() != null)
                    latLngWS = services.getGeocode(flagship.getName());
            }

            // Returns the shared field, which is null when there is no flagship or no name.
            return latLngWS;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // A null result fails the instanceof check, so nothing is drawn, but the dialog below
            // is still dismissed.
            if (object instanceof LatLngWS) {
                LatLngWS latLngWS = (LatLngWS)object;

                LatLng latLng = new LatLng(latLngWS.getLat(), latLngWS.getLon());

                // Biases autocomplete suggestions toward the geocoded area. The south bounds form
                // the south-west corner and the north bounds form the north-east corner.
                autocompleteFragment.setBoundsBias(new LatLngBounds(
                        new LatLng(latLngWS.getLatBoundS(), latLngWS.getLonBoundS()),
                        new LatLng(latLngWS.getLatBoundN(), latLngWS.getLonBoundN())
                ));

                chargeMap(latLng, null);
            }

            progressDialog.dismiss();
        }
    }
}
