/*
 * Shows on a map the activities planned for one trip town of a journey on a chosen date. Each
 * located activity gets a numbered marker, and DrawRoute links it to the next activity when that
 * one is located too. The journey comes from the launching intent, and its trip towns fill a
 * spinner. Picking a town loads its activities for the current date and starts a background
 * geocode of the town's flagship name. The map arrives later through onMapReady, so loadMapping
 * does nothing until then, and the spinner, calendar, geocode and map callbacks each call it again
 * with the shared fields map, tripTown, date, lstActivities and latLngWS.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.data.base.DActivity;
import com.gardebex.prtripsland_android.data.base.DFlagship;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.dialog.CalendarDialog;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.ws.LatLngWS;
import com.gardebex.prtripsland_android.utils.DrawRoute;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MappingActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady delivers the map. Every draw path checks it first.
     */
    private GoogleMap map = null;

    private Spinner spTripTown;
    /**
     * The trip towns of the journey, shown in the spinner. The list is empty when the intent
     * carries no journey.
     */
    private List<TripTown> lstTripTowns;
    /**
     * The last geocode result for the selected town's flagship. It centres the camera when there
     * are no activities to show.
     */
    private LatLngWS latLngWS;
    private Journey journey;
    private TripTown tripTown;
    /**
     * The day whose activities are listed. It starts as the current time and is replaced by the
     * calendar dialog's choice.
     */
    private Date date;
    /**
     * Activities for tripTown on date. The list stays null until a spinner item with a tag is
     * selected.
     */
    private List<Activity> lstActivities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapping);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        journey = (Journey) getIntent().getExtras().getSerializable("journey");
        // A null journey skips the database query, so the spinner gets an empty list.
        lstTripTowns = journey == null ? new ArrayList<TripTown>() : new DTriptown(this).listFromJourney(journey.getIdJourney());
        new Utils(this).setStatusColorBar(R.color.bag_color);

        findViewById(R.id.ivCalendar).setOnClickListener(onClickListenerCalendar);
        // Set before loadSpinnerTriptown, because a spinner selection lists activities for this
        // date.
        date = Calendar.getInstance().getTime();
        ((TextView) findViewById(R.id.tvTitle)).setText(new SimpleDateFormat("EEE, d MMM yyyy", Locale.ENGLISH).format(date));
        loadSpinnerTriptown();
        loadMap();
    }

    private void loadSpinnerTriptown() {

        spTripTown = (Spinner) findViewById(R.id.spTriptown);
        spTripTown.setAdapter(new GenericSpinnerAdapter(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstTripTowns, Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf")));
        spTripTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only item views that carry a TripTown tag trigger a reload. Untagged views are
                // ignored.
                if (view.getTag() != null) {
                    tripTown = (TripTown) view.getTag();
                    lstActivities = new DActivity(MappingActivity.this).list(tripTown.getIdTriptown(), date);
                    // The geocode runs in the background while loadMapping draws at once.
                    // TaskGeocode redraws when it returns a point.
                    new TaskGeocode().execute();
                    loadMapping(lstActivities);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void loadMap() {
        try {
            // The map is handed over later through onMapReady. If the fragment lookup or cast
            // fails, the error is only printed and no map ever arrives.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMapping(List<Activity> lstActivities) {
        // Before onMapReady there is nothing to draw on. onMapReady calls this again with the
        // current list.
        if (map == null) {
        } else {
            // Removes the markers and routes of the previous town or date before redrawing.
            map.clear();
            // With neither location permission granted, nothing is drawn, and the map stays
            // cleared.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            } else {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(false);


                if (lstActivities != null && !lstActivities.isEmpty()) {
                    // An activity without a latitude has no place: the camera, its marker and its
                    // routes skip it.
                    if (lstActivities.get(0).getLatitude() != null) {
                        CameraPosition camPos = new CameraPosition.Builder()
                                .target(new LatLng(lstActivities.get(0).getLatitude(), lstActivities.get(0).getLongitude()))
                                .zoom(10)
                                .build();
                        // Centres on the first activity at zoom 10, animated over 1500 ms.
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), 1500, null);
                    }

                    // Marker numbers are list positions plus one, and unlocated entries still use
                    // up a number. For activities A (located), B (no latitude) and C (located),
                    // the markers read 1 and 3.
                    for (int i = 0; i < lstActivities.size(); i++) {
                        Activity activity = lstActivities.get(i);
                        if (activity.getLatitude() != null) {
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(new LatLng(activity.getLatitude(), activity.getLongitude()))
                                    .title(activity.getNameLocation())
                                    .icon(BitmapDescriptorFactory.fromBitmap(drawNumber(i + 1, R.mipmap.ic_marker_ubication)));
                            map.addMarker(markerOptions);

                            if ((i + 1) < lstActivities.size() && lstActivities.get(i + 1).getLatitude() != null) {
                                Activity activityDestiny = lstActivities.get(i + 1);
                                new DrawRoute(MappingActivity.this, map, new LatLng(activity.getLatitude(), activity.getLongitude()), new LatLng(activityDestiny.getLatitude(), activityDestiny.getLongitude())).execute();
                            }
                        }
                    }
                } else {
                    // With a null or empty list, the camera moves to the geocoded flagship point
                    // if one is known.
                    if (latLngWS != null) {
                        CameraPosition camPos = new CameraPosition.Builder()
                                .target(new LatLng(latLngWS.getLat(), latLngWS.getLon()))
                                .zoom(10)
                                .build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), 1500, null);
                    }
                }


            }
        }
    }

    /**
     * The screen density in dots per inch. drawNumber multiplies it by sizes given in inches.
     */
    public int getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;

    }

    /**
     * Looks up the selected town's flagship locally and geocodes its name through Services. A
     * modal progress dialog is shown while it runs.
     */
    private class TaskGeocode extends AsyncTask<Void, Void, Object> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot interact until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(MappingActivity.this);
            progressDialog.setMessage("Searching places...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            Services services = new Services(MappingActivity.this);
            if (tripTown != null) {
                Flagship flagship = new DFlagship(MappingActivity.this).get(tripTown.getIdFlagship());
                // Runs off the main thread. The flagship is fetched by the town's flagship id, and
                // its name is the geocode query.
                latLngWS = services.getGeocode(flagship.getName());
            }
            // With no town selected, the previous latLngWS is returned, which may be null.
            return latLngWS;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A null result skips the redraw, but the dialog is still dismissed below.
            if (o instanceof LatLngWS) {
                latLngWS = (LatLngWS) o;
                loadMapping(lstActivities);
            }
            progressDialog.dismiss();

        }
    }

    //SE PINTA EL MARCADOR CON EL NUMERO PERSONALIZADO
    private Bitmap drawNumber(int number, int idMarker) {

        // Sizes are inches times densityDpi. At 480 dpi the bitmap is 72 x 105 px, the text is
        // 38.4 px, and its baseline sits at 52.8 px.
        Bitmap bmp = Bitmap.createBitmap((int) (0.15 * (double) getScreenDensity()), (int) (0.219 * (double) getScreenDensity()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);


        Paint paint = new Paint();
        paint.setTextSize(0.08f * (float) getScreenDensity());
        paint.setColor(Color.BLACK);
        //modify canvas
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),
                idMarker), 0, 0, paint);

        float x = 0;
        // The x offset shrinks as the digit count grows. At 480 dpi it is 21.6 px for one digit
        // and 9.12 px for two. Three or more digits start at 6.72 px with the text reduced to 33.6
        // px.
        if (number < 10) {
            x = 0.045f * (float) getScreenDensity();
            canvas.drawText(number + "", x, 0.11f * (float) getScreenDensity(), paint);
        } else if (number < 100) {
            x = 0.019f * (float) getScreenDensity();
            canvas.drawText(number + "", x, 0.11f * (float) getScreenDensity(), paint);
        } else {
            paint.setTextSize(0.07f * (float) getScreenDensity());
            x = 0.014f * (float) getScreenDensity();
            canvas.drawText(number + "", x, 0.11f * (float) getScreenDensity(), paint);
        }
        return bmp;
    }

    /**
     * Reloads the activities of the selected trip town for the picked date; without a selected
     * town only the date is shown. The geocode is not repeated, because the trip town is
     * unchanged.
     */
    private View.OnClickListener onClickListenerCalendar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CalendarDialog calendarDialog = new CalendarDialog(MappingActivity.this);
            calendarDialog.show();
            calendarDialog.setOnFinish(new CalendarDialog.OnFinishCalendar() {
                @Override
                public void onSelected(Date date) {
                    ((TextView) findViewById(R.id.tvTitle)).setText(new SimpleDateFormat("EEE, d MMM yyyy", Locale.ENGLISH).format(date));
                    // Stored so that later spinner selections list activities for this day too.
                    MappingActivity.this.date = date;
                    // If no town was ever picked, lstActivities is still null and loadMapping only
                    // recentres on the geocoded point.
                    if (tripTown != null) {
                        lstActivities = new DActivity(MappingActivity.this).list(tripTown.getIdTriptown(), MappingActivity.this.date);
                    }
                    loadMapping(lstActivities);
                }
            });
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Draws whatever was loaded before the map was ready, then geocodes again so the camera
        // can fall back to the flagship point.
        loadMapping(lstActivities);
        new TaskGeocode().execute();
    }
}
