/*
 * Shows a form to create or edit one trip activity (title, booking image, start and end times, map
 * point, a checkbox and a list of alarms), saves it through a web service and stores the result
 * locally. onCreate reads the journey, flag and activity extras, wires the views and, for a new
 * activity, opens BookingActivity at once to get an image. The booking and map screens report back
 * through onActivityResult. The date and time pickers share the isStart and isAlarm flags and the
 * two calendars. The done menu item passes every field to TaskActivity, which picks the service
 * call in the background and, on success, writes the activity and its alarms locally before
 * closing.
 */
package com.gardebex.prtripsland_android.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ceylonlabs.imageviewpopup.ImagePopup;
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
import com.gardebex.prtripsland_android.data.base.DAlarm;
import com.gardebex.prtripsland_android.data.base.DFlagship;
import com.gardebex.prtripsland_android.data.base.DTag;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Alarm;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.web.Services;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnMapReadyCallback so that the getMapAsync call in loadMap delivers the map to
 * onMapReady; until then map stays null and chargeMap does nothing.
 */
public class ActivityActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the booking screen's result
     * from the map screen's by these values.
     */
    public final static int RESULT_BOOKING = 1;
    public final static int RESULT_MAPPING = 2;

    private ImagePopup imagePopup;
    /**
     * Booking image file returned by BookingActivity; it stays null until that screen returns
     * RESULT_OK, and it is passed to TaskActivity as the photo.
     */
    private File f;

    private TextView tvStart, tvEnd;

    /**
     * isStart chooses which calendar the date and time pickers read and write, and isAlarm sends
     * the picked time to the alarm list instead; the click listeners set both just before
     * openCalendar.
     */
    private boolean isStart = true, isAlarm = false;

    private Calendar calendarStart, calendarEnd;
    /**
     * dStart and dEnd stay null until a start or end time is accepted in the pickers;
     * onOptionsItemSelected then falls back to the calendars for a new activity or to the stored
     * times for an existing one.
     */
    private Date dStart, dEnd;

    private EditText etTitle;
    private Flag flag;
    private Flagship flagship;

    //Map
    private GoogleMap map = null;
    /**
     * Point chosen for the activity; null until it is loaded from an existing activity or returned
     * by the map screen, and sent as (0,0) if still null when saving.
     */
    private LatLng latLng;

    //Booking
    private ImageView ivBooking;
    /**
     * Passed to BookingActivity; set from the journey's url extra or, when a flag extra is
     * present, overwritten by the flag's url.
     */
    private String urlBooking;

    //Alarm
    private List<Alarm> lstAlarm = new ArrayList<>();

    //Flag Components
    private TripTown tripTown;
    private List<TripTown> lstTripTowns = new ArrayList<>();
    private Spinner spTripTown;

    private Activity activity;
    private Journey journey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);

        // The journey extra decides whether the trip-town spinner is shown; without it the spinner
        // is hidden and tripTown stays null, so the save depends on the flag alone.
        if(getIntent().getExtras().getSerializable("journey") != null) {
            journey = (Journey) getIntent().getExtras().getSerializable("journey");
            urlBooking = getIntent().getExtras().getString("url");
            lstTripTowns = journey == null ? new ArrayList<TripTown>()
                    : new DTriptown(this).listFromJourney(journey.getIdJourney());
            loadSpinnerTriptown();
        }else{
            findViewById(R.id.spTriptown).setVisibility(View.GONE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar shows "Activity" only when no journey came in the extras.
        getSupportActionBar().setTitle(journey == null ? "Activity" : "");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setStatusColorBar(R.color.bag_color);

        // This runs after the journey block, so when both extras are present the flag's url wins
        // over the journey's.
        if(getIntent().getExtras().getSerializable("flag") != null) {
            flag = (Flag) getIntent().getExtras().getSerializable("flag");
            flagship = new DFlagship(this).get(flag.getIdFlagship());
            urlBooking = flag.getUrl();
        }

        if(getIntent().getExtras().getSerializable("activity") != null)
            activity = (Activity) getIntent().getExtras().getSerializable("activity");

        // The map is requested before initComponent, so onMapReady may come later; chargeMap
        // ignores calls while map is null, and onMapReady redraws latLng.
        loadMap();

        initComponent();
        loadComponent();

        // A new activity (none passed, or one with id 0) opens the booking screen at once so that
        // an image is picked first.
        if(activity == null || activity.getId() == 0) startBooking();
    }

    /**
     * Fills the spinner from lstTripTowns; picking an item reads its TripTown from the item view's
     * tag and reloads the flagship from it, so both the map screen and the save follow the chosen
     * town.
     */
    private void loadSpinnerTriptown(){
        spTripTown = (Spinner) findViewById(R.id.spTriptown);
        spTripTown.setAdapter(new GenericSpinnerAdapter<TripTown>(this,
                R.layout.spinner_item_triptown,
                R.layout.spinner_item_triptown_dropdown,
                lstTripTowns,
                Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf")));

        spTripTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An item view without a tag leaves tripTown and flagship as they were.
                if(view.getTag() != null) {
                    tripTown = (TripTown) view.getTag();
                    flagship = new DFlagship(ActivityActivity.this).get(tripTown.getIdFlagship());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Copies an existing activity into the views; it must run after initComponent, whose defaults
     * for the labels and calendars it overwrites. An activity without a title keeps those
     * defaults.
     */
    private void loadComponent() {
        if(activity == null || activity.getTitle() == null) return;

        etTitle.setText(activity.getTitle());
        Glide.with(this).load(activity.getPhoto()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivBooking);
        // A missing start or end time is shown as the current time, while the matching calendar
        // keeps initComponent's default.
        tvStart.setText(new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH).format(activity.getStartHour() != null ? activity.getStartHour() : Calendar.getInstance().getTime()));
        tvEnd.setText(new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH).format(activity.getEndHour() != null ? activity.getEndHour() : Calendar.getInstance().getTime()));
        // The pickers start from the stored times, and a pick of one is checked against the other.
        if(activity.getStartHour() != null) calendarStart.setTime(activity.getStartHour());
        if(activity.getEndHour() != null) calendarEnd.setTime(activity.getEndHour());
        // Missing coordinates become 0, so latLng is never null after this line.
        latLng = new LatLng(activity.getLatitude() == null ? 0 : activity.getLatitude(), activity.getLongitude() == null ? 0 : activity.getLongitude());

        chargeMap(latLng);

        ((CheckBox) findViewById(R.id.cb1)).setChecked(activity.getIsTriptix() == 1);

        // The map box is shown only when both coordinates are present and non-zero; for example,
        // latitude 18.4 with longitude 0 hides it, even though latLng still holds (18.4, 0).
        if(activity.getLatitude() != null && activity.getLatitude() != 0 && activity.getLongitude() != null && activity.getLongitude() != 0) {
            latLng = new LatLng(activity.getLatitude(), activity.getLongitude());
            chargeMap(latLng);
            findViewById(R.id.lytMapFragment).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.lytMapFragment).setVisibility(View.GONE);
        }

        // The alarm rows are drawn from the activity's alarms.
        lstAlarm = activity.getAlarms();
        chargeAlarm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity, menu);
        return true;
    }

    /**
     * Only the done item is handled here; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOk = false;

        if(item.getItemId() == R.id.action_done){
            // An empty title shows a dialog and still counts as handled, so no save starts.
            if(etTitle.getText().toString().isEmpty()){
                isOk = true;
                showDialogNeutral("Activity", "Your Activity not have a title");
            }else{
                // doInBackground reads these six arguments by index 0 to 5, so their order must
                // match it.
                if(activity == null)
                    new TaskActivity().execute(etTitle.getText().toString(), f, latLng != null ? latLng : new LatLng(0,0), dStart == null ? calendarStart.getTime() : dStart, dEnd == null ? calendarEnd.getTime() : dEnd, ((CheckBox) findViewById(R.id.cb1)).isChecked());
                else
                    new TaskActivity().execute(etTitle.getText().toString(), f, latLng != null ? latLng : new LatLng(0,0), dStart == null ? activity.getStartHour() : dStart, dEnd == null ? activity.getEndHour() : dEnd, ((CheckBox) findViewById(R.id.cb1)).isChecked());
                isOk = true;
            }
        }

        return isOk ? isOk : super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the map fragment and asks for the map asynchronously; any exception is only
     * printed, which leaves map null so that later chargeMap calls are skipped.
     */
    private void loadMap() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views, attaches the click listeners, sets the fonts and gives the calendars their
     * defaults: the start at now and the end one hour later.
     */
    private void initComponent() {
        // latLng is still null when this runs from onCreate, so the map box starts hidden;
        // loadComponent or a map result shows it again.
        if(latLng == null) findViewById(R.id.lytMapFragment).setVisibility(View.GONE);

        ivBooking = (ImageView) findViewById(R.id.ivBooking);
        etTitle = (EditText) findViewById(R.id.etTitle);
        tvStart = (TextView) findViewById(R.id.tvStart);
        tvEnd = (TextView) findViewById(R.id.tvEnd);

        ivBooking.setOnClickListener(openViewer);
        findViewById(R.id.tvStart).setOnClickListener(openStart);
        findViewById(R.id.tvEnd).setOnClickListener(openEnd);
        findViewById(R.id.lytMap).setOnClickListener(openMap);
        findViewById(R.id.ivAddAlarm).setOnClickListener(openAlarm);
        findViewById(R.id.lytBooking).setOnClickListener(openBooking);

        ((TextView) findViewById(R.id.tv1)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        ((TextView) findViewById(R.id.tv2)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        ((TextView) findViewById(R.id.tv3)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        ((TextView) findViewById(R.id.tv5)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        ((TextView) findViewById(R.id.tv6)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        ((TextView) findViewById(R.id.tv7)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));

        etTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        tvStart.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        tvEnd.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        calendarStart = Calendar.getInstance();
        calendarEnd = Calendar.getInstance();
        // Calendar is lenient by default, so setting HOUR_OF_DAY to 24 rolls over to the next day;
        // for example, 23:15 gives an end of 00:15 the following day.
        calendarEnd.set(Calendar.HOUR_OF_DAY, calendarEnd.get(Calendar.HOUR_OF_DAY) + 1);
        tvStart.setText(new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH).format(calendarStart.getTime()));
        tvEnd.setText(new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH).format(calendarEnd.getTime()));

        imagePopup = new ImagePopup(this);
        imagePopup.setBackgroundColor(Color.DKGRAY);
        imagePopup.setWindowWidth(800);
        imagePopup.setWindowHeight(800);
        imagePopup.setHideCloseIcon(true);
        imagePopup.setImageOnClickClose(true);
    }

    /**
     * Opens BookingActivity with the current booking url; its result arrives in onActivityResult
     * under RESULT_BOOKING.
     */
    private void startBooking(){
        Intent intent = new Intent(this, BookingActivity.class);
        intent.putExtra("url", urlBooking);
        startActivityForResult(intent, RESULT_BOOKING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RESULT_BOOKING){
            if(resultCode == RESULT_OK){
                // The returned file replaces any earlier pick, is shown at once and is sent on the
                // next save.
                f = (File) data.getSerializableExtra("file");
                Glide.with(this).load(Uri.fromFile(f)).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivBooking);
            }
        } else if(requestCode == RESULT_MAPPING){
            if(resultCode == RESULT_OK){
                double latitude = (double) data.getSerializableExtra("latitude");
                double longitude = (double) data.getSerializableExtra("longitude");

                // Only a result with both coordinates non-zero becomes latLng; otherwise the
                // previous latLng is kept, but the map box is hidden.
                if(latitude != 0 && longitude != 0) {
                    latLng = new LatLng(latitude, longitude);
                    chargeMap(latLng);
                    findViewById(R.id.lytMapFragment).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.lytMapFragment).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the booking image's current drawable in the popup set up in initComponent.
     */
    private View.OnClickListener openViewer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imagePopup.initiatePopup(ivBooking.getDrawable());
        }
    };

    /**
     * Sends the flagship and, when one is set, the current point to the map screen; the chosen
     * point comes back under RESULT_MAPPING.
     */
    private View.OnClickListener openMap = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ActivityActivity.this, ActivityMapActivity.class);
            intent.putExtra("flagship", flagship);
            if(latLng != null) {
                intent.putExtra("latitude", latLng.latitude);
                intent.putExtra("longitude", latLng.longitude);
            }
            startActivityForResult(intent, RESULT_MAPPING);
        }
    };

    private View.OnClickListener openStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isStart = true;
            isAlarm = false;
            openCalendar();
        }
    };

    private View.OnClickListener openEnd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isStart = false;
            isAlarm = false;
            openCalendar();
        }
    };

    /**
     * Only isAlarm is set, so the pickers open from whichever calendar isStart last pointed at.
     */
    private View.OnClickListener openAlarm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isAlarm = true;
            openCalendar();
        }
    };

    private View.OnClickListener openBooking = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startBooking();
        }
    };

    /**
     * Each delete icon carries its Alarm as its tag (set in chargeAlarm); removing the alarm and
     * redrawing the table renumbers the remaining rows.
     */
    private View.OnClickListener onDeleteAlarm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Alarm alarm = (Alarm) v.getTag();
            lstAlarm.remove(alarm);
            chargeAlarm();
        }
    };

    /**
     * First step of a two-step pick: the date dialog opens at the chosen calendar's date and hands
     * the picked date to openTime, which asks for the time.
     */
    private void openCalendar(){
        Calendar c = isStart ? calendarStart : calendarEnd;
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                openTime(year, monthOfYear, dayOfMonth);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Combines the picked date with the picked hour and minute and stores the result according to
     * the mode; the time dialog opens at the chosen calendar's hour and minute in 12-hour form.
     */
    private void openTime(final int year, final int monthOfYear, final int dayOfMonth){
        Calendar c = isStart ? calendarStart : calendarEnd;
        // A copy: the picked time reaches calendarStart or calendarEnd only when it is taken.
        final Calendar calendar = (Calendar) c.clone();

        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if(!isAlarm){
                    if(isStart){
                        calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                        // A new start replaces calendarStart and moves the end to one hour later;
                        // for example, a start of 14:30 sets the end to 15:30.
                        calendarStart = calendar;
                        // calendarEnd is overwritten here, so an earlier end pick is discarded
                        // whenever the start changes.
                        calendarEnd.setTime(calendarStart.getTime());
                        calendarEnd.set(Calendar.HOUR_OF_DAY, calendarStart.get(Calendar.HOUR_OF_DAY) + 1);
                    }else{
                        calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                        // An end before the start is refused with a dialog: the labels, calendarEnd
                        // and the times to save are left unchanged.
                        if(calendarStart.getTime().compareTo(calendar.getTime()) > 0) {
                            showDialogNeutral("Activity", "Its end date is less than the start date");
                            return;
                        }
                        calendarEnd = calendar;
                    }

                    // Both times are copied on every accepted pick, so a save after any pick uses
                    // the pickers' values rather than the stored ones.
                    dStart = calendarStart.getTime();
                    dEnd = calendarEnd.getTime();
                    tvStart.setText(new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH).format(dStart));
                    tvEnd.setText(new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH).format(dEnd));
                }else{
                    // In alarm mode the time goes into the copy alone: calendarStart and
                    // calendarEnd keep theirs.
                    calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                    // Alarms are appended in pick order, and chargeAlarm numbers the rows in that
                    // order.
                    lstAlarm.add(new Alarm(calendar.getTime()));
                    chargeAlarm();
                }
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show();
    }

    /**
     * Colors the status bar on Lollipop and later; older versions keep the theme's bar.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusColorBar(int idColor){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(idColor));
        }
    }

    /**
     * Keeps the map and draws whatever point is already set, since earlier chargeMap calls were
     * skipped.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        chargeMap(latLng);
    }

    /**
     * Cargar Items de Alarms
     */
    private void chargeAlarm(){
        // Rebuilds the alarm table from scratch on each call, so it must run after every change to
        // lstAlarm.
        TableLayout tableLayout = (TableLayout)findViewById(R.id.lytTable);
        tableLayout.removeAllViews();

        // Row numbers start at 1; for example, three alarms show 1, 2 and 3.
        int index = 1;
        for(Alarm alarm : lstAlarm) {
            RelativeLayout lytItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.linear_item_alarm, tableLayout, false);
            lytItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView tvCount = (TextView) lytItem.findViewById(R.id.tvCount);
            TextView tvHour = (TextView) lytItem.findViewById(R.id.tvHour);

            tvHour.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
            tvCount.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));

            tvHour.setText(new SimpleDateFormat("EEE, d MMM yyyy HH:mm a", Locale.US).format(alarm.getDate()));
            tvCount.setText("" + index);

            ImageView ivDelete = (ImageView) lytItem.findViewById(R.id.ivDelete);
            ivDelete.setTag(alarm);
            ivDelete.setOnClickListener(onDeleteAlarm);

            index++;
            tableLayout.addView(lytItem);
        }

        ((ScrollView) findViewById(R.id.sc1)).fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Draws one azure marker at the point and animates the camera to it at zoom 10 over 1500 ms;
     * it does nothing unless the map is ready and a location permission has been granted.
     */
    private void chargeMap(LatLng latLng) {
        if (map == null) return;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (latLng == null) return;

            // Clearing first keeps at most one marker on the map.
            map.clear();

            map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

            CameraPosition camPos = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(10).build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), 1500, null);
        }
    }

    /**
     * Saves the form in the background while a non-cancelable progress dialog covers the screen;
     * doInBackground returns the saved Activity or null, and onPostExecute stores it or shows an
     * error.
     */
    private class TaskActivity extends AsyncTask<Object, Void, Object> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ActivityActivity.this);
            progressDialog.setMessage("Saving Activity...");
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... object) {
            String title = (String) object[0];
            File photo = object[1] == null ? null : (File) object[1];
            LatLng latLng = (LatLng) object[2];
            Date startDate = (Date) object[3];
            Date endDate = (Date) object[4];
            boolean triptix = (boolean) object[5];

            Tag tag = null;
            TripTown tripTownLoad = null;

            Services services = new Services(ActivityActivity.this);
            GardeBexUser user = new DGardeBexUser(ActivityActivity.this).get();

            // With a flag, its tag and the flagship's trip town are loaded; a town picked in the
            // spinner then overrides that town.
            if(flag != null && flagship != null) {
                tag = new DTag(ActivityActivity.this).get(flag.getIdFlag());
                tripTownLoad = new DTriptown(ActivityActivity.this).getFromFlagship(flagship.getIdFlagship());
            }

            if(tripTown != null)
                tripTownLoad = tripTown;

            Activity activity = null;

            // Without a trip town with a non-zero id, no service is called and null is returned,
            // which onPostExecute reports as an error. An existing activity is updated; otherwise
            // a new one is created with the flag's tag when its id is non-zero, or without a tag.
            if(tripTownLoad != null && tripTownLoad.getId() != 0) {
                if(ActivityActivity.this.activity != null && ActivityActivity.this.activity.getId() != 0)
                    activity = services.activityUpdate(user, ActivityActivity.this.activity.getId(), latLng.latitude, latLng.longitude, triptix, title, photo, startDate, endDate);
                else if (tag != null && tag.getId() != 0)
                    activity = services.activityWithTag(user, tripTownLoad.getIdTriptown(), latLng.latitude, latLng.longitude, triptix, title, photo, tag.getIdTag(), startDate, endDate);
                else
                    activity = services.activityWithOutTag(user, tripTownLoad.getIdTriptown(), latLng.latitude, latLng.longitude, triptix, title, photo, startDate, endDate);

                // The alarms are attached to the returned activity here and written to the local
                // store in onPostExecute.
                if(activity != null) activity.setAlarms(lstAlarm);
            }

            return activity;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            progressDialog.dismiss();

            if (object != null) {
                Activity activity = (Activity) object;
                DActivity dActivity = new DActivity(ActivityActivity.this);
                // The local row is deleted before the insert, so saving an edited activity
                // replaces its row instead of adding another.
                dActivity.delete(activity.getIdActivity());
                dActivity.update(activity, Action.Insert);

                DAlarm dAlarm = new DAlarm(ActivityActivity.this);
                // Each alarm is stamped with the saved activity's id before it is inserted, and
                // the screen closes only after all of them are written.
                for(Alarm alarm : lstAlarm) {
                    alarm.setIdActivity(activity.getIdActivity());
                    dAlarm.update(alarm, Action.Insert);
                }

                finish();
            } else {
                showDialogNeutral("Activity", "Error Activity");
            }
        }
    }

    /**
     * Shows a one-button dialog without blocking, so the callers return right after it.
     */
    private void showDialogNeutral(String title, String message){
        AlertDialog dialogNeutral = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, title, message);
        dialogNeutral.show();
    }
}
