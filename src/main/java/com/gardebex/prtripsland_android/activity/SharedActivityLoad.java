/*
 * Shows one shared activity as read-only: its title, photo, start and end times and, when it has
 * non-zero coordinates, a map marker. The SharedActivity comes in the launching Intent under
 * "activity", as ShareActivity sends it. The map loads asynchronously: loadMap asks for it, and
 * loadComponent works out latLng. onMapReady stores the map and calls chargeMap. chargeMap does
 * nothing while map is null, so the marker is placed whether the map or the data arrives first.
 * Tapping the photo opens it in a popup, and tapping the map area opens SharedActivityMap with the
 * same coordinates.
 */
package com.gardebex.prtripsland_android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ceylonlabs.imageviewpopup.ImagePopup;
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
import com.gardebex.prtripsland_android.entity.base.SharedActivity;
import com.gardebex.prtripsland_android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SharedActivityLoad extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null when the extra holds nothing under "activity"; loadComponent then fills in nothing.
     */
    private SharedActivity activity;
    private EditText etTitle;
    private ImageView ivBooking;
    private ImagePopup imagePopup;
    private TextView tvStart, tvEnd;
    /**
     * Null until onMapReady. chargeMap checks for this.
     */
    private GoogleMap map = null;
    /**
     * Set in loadComponent and read later by onMapReady and by the map-area click listener.
     */
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);

        //Barra
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.drag_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Shared Activity");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        activity = (SharedActivity) getIntent().getExtras().getSerializable("activity");
        //Color barra superior
        Utils utils = new Utils(this);
        utils.setStatusColorBar(R.color.drag_color);
        // loadMap runs first, but the map callback comes later, so latLng is normally set by
        // loadComponent before onMapReady reads it. chargeMap also copes with a null latLng.
        loadMap();
        initComponent();
        loadComponent();
    }

    private void initComponent() {
        etTitle = (EditText) findViewById(R.id.etTitle);
        ivBooking = (ImageView) findViewById(R.id.ivBooking);
        tvStart = (TextView) findViewById(R.id.tvStart);
        tvEnd = (TextView) findViewById(R.id.tvEnd);

        TextView tv1 = (TextView) findViewById(R.id.tv1);
        TextView tv2 = (TextView) findViewById(R.id.tv2);
        TextView tv3 = (TextView) findViewById(R.id.tv3);
        TextView tv5 = (TextView) findViewById(R.id.tv5);
        TextView tv6 = (TextView) findViewById(R.id.tv6);
        TextView tv7 = (TextView) findViewById(R.id.tv7);

        // Each typeface is created from the app's assets folder. The labels and title are bold,
        // and the two date fields below are light.
        tv1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        tv2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        tv3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        tv5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        tv6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        tv7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));

        etTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));

        tvStart.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        tvEnd.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));


        // Both the click listener and the popup must be ready before the photo is tapped, since
        // openViewer uses imagePopup.
        ivBooking.setOnClickListener(openViewer);
        imagePopup = new ImagePopup(this);
        imagePopup.setBackgroundColor(Color.DKGRAY);
        // The popup window is 800 by 800 pixels, has no close icon, and closes when its image is
        // tapped.
        imagePopup.setWindowWidth(800);
        imagePopup.setWindowHeight(800);
        imagePopup.setHideCloseIcon(true);
        imagePopup.setImageOnClickClose(true);
    }

    private void loadComponent() {
        // With no activity or no title, nothing below runs, so the fields keep their layout
        // defaults and the map stays empty.
        if (activity != null) {
            if (activity.getTitle() != null) {
                etTitle.setText(activity.getTitle());
                // Disabled so the shared title can be read but not edited.
                etTitle.setEnabled(false);
                // Glide loads the photo with DiskCacheStrategy.ALL, so both the source and the
                // resized image are cached on disk.
                Glide.with(this).load(activity.getPhoto()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivBooking);
                // The output shows the short day name, day, short month name, year and 24-hour
                // time, in English whatever the device locale. A missing date shows the current
                // time instead.
                tvStart.setText(new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH).format(activity.getDateStartHour() != null ? activity.getDateStartHour() : Calendar.getInstance().getTime()));
                tvEnd.setText(new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH).format(activity.getDateEndHour() != null ? activity.getDateEndHour() : Calendar.getInstance().getTime()));
                // A null coordinate becomes 0, so latLng is never null after this line, even if
                // the map is hidden.
                latLng = new LatLng(activity.getLatitude() == null ? 0d : activity.getLatitude(), activity.getLongitude() == null ? 0d : activity.getLongitude());
                chargeMap(latLng);
                // These two sections are hidden on this read-only screen.
                findViewById(R.id.lytTriptix).setVisibility(View.GONE);
                findViewById(R.id.spTriptown).setVisibility(View.GONE);

                // A coordinate of exactly 0 counts as missing. For example, latitude 0.0 with
                // longitude 12.5 hides the map section, while 40.4 and -3.7 show it.
                if (activity.getLatitude() != null && activity.getLatitude() != 0 && activity.getLongitude() != null && activity.getLongitude() != 0) {
                    latLng = new LatLng(activity.getLatitude(), activity.getLongitude());
                    chargeMap(latLng);
                    findViewById(R.id.lytMapFragment).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.lytMapFragment).setVisibility(View.GONE);
                }

                // The handler reads the latLng field when tapped. When the map section was hidden,
                // that value can be 0,0 or a point with one zero coordinate.
                findViewById(R.id.lytMap).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SharedActivityLoad.this, SharedActivityMap.class);
                        intent.putExtra("latitude", latLng.latitude);
                        intent.putExtra("longitude", latLng.longitude);
                        startActivity(intent);
                    }
                });
            }

        }
    }

    private View.OnClickListener openViewer = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows the drawable the image view holds at tap time, meaning whatever Glide has
            // loaded by then.
            imagePopup.initiatePopup(ivBooking.getDrawable());
        }
    };

    private void loadMap() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            // The answer arrives later through onMapReady. If this lookup throws, map stays null
            // and chargeMap never draws.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws only when the map is ready, latLngl is non-null, and fine or coarse location
     * permission is granted. Otherwise it leaves the map untouched.
     */
    private void chargeMap(LatLng latLngl) {
        if (map != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (latLngl != null) {
                    // Clears the map first so that repeat calls leave one marker, not several.
                    map.clear();
                    map.addMarker(new MarkerOptions()
                            .position(latLngl)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                    // Zoom 10 centred on the point, reached by a 1500 ms animation with no
                    // completion callback.
                    CameraPosition camPos = new CameraPosition.Builder()
                            .target(latLngl)
                            .zoom(10)
                            .build();
                    CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
                    map.animateCamera(camUpd3, 1500, null);
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Uses the latLng from loadComponent. If it is still null, chargeMap draws nothing.
        chargeMap(latLng);
    }

}
