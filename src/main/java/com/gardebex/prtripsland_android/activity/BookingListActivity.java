/*
 * Lists a journey's activities town by town. The "journey" extra selects the towns, a spinner
 * picks one, and the ListView shows that town's activities from DActivity. Tapping an activity
 * copies its display fields into a SharedActivity and opens SharedActivityLoad, while the add
 * button opens FlagshipActivity for the same journey. onCreate fills lstTripTowns before
 * loadSpinnerTriptown, because the spinner adapter is built from that list.
 */
package com.gardebex.prtripsland_android.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.ActivityAdapter;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.data.base.DActivity;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.SharedActivity;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BookingListActivity extends AppCompatActivity {

    private Spinner spTripTown;
    private ListView lvActivity;

    /**
     * Towns of the journey, or empty when no journey was passed.
     */
    private List<TripTown> lstTripTowns=new ArrayList<>();
    /**
     * Replaced with a fresh query each time a town is selected.
     */
    private List<Activity> lstActivities=new ArrayList<>();
    private ActivityAdapter adapter;
    private Journey journey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_list);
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
        Utils utils=new Utils(this);
        utils.setStatusColorBar(R.color.tag_color);
        journey=(Journey)getIntent().getExtras().getSerializable("journey");
        // A null journey gives an empty town list, so the spinner has no items and the activity
        // list is never filled.
        lstTripTowns=journey==null?new ArrayList<TripTown>():new DTriptown(this).listFromJourney(journey.getIdJourney());

        initComponent();
        loadSpinnerTriptown();
    }

    private void initComponent()
    {
        lvActivity=(ListView)findViewById(R.id.lvActivity);

        findViewById(R.id.ivAdd).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The journey is forwarded as it is, including when it is null.
                Intent i=new Intent(BookingListActivity.this, FlagshipActivity.class);
                i.putExtra("journey",journey);
                startActivity(i);
            }
        });
    }

    private void loadListViewActivity(TripTown tripTown)
    {
        // A null town leaves whatever list was shown before.
        if(tripTown!=null) {
            lstActivities = new DActivity(this).list(tripTown.getIdTriptown());
            adapter = new ActivityAdapter(this,lstActivities);
            // A new adapter is built on every selection rather than the old one being updated.
            lvActivity.setAdapter(adapter);

            // Registering again replaces the previous listener, so only one is active.
            lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The Activity is read from the clicked row's tag, not looked up by position.
                    Activity activity = (Activity) view.getTag();
                    Intent intent=new Intent(BookingListActivity.this,SharedActivityLoad.class);
                    // Only the fields SharedActivityLoad needs are copied; the start and end hours
                    // go into the date-hour fields.
                    SharedActivity sharedActivity=new SharedActivity();
                    sharedActivity.setPhoto(activity.getPhoto());
                    sharedActivity.setTitle(activity.getTitle());
                    sharedActivity.setNameLocation(activity.getNameLocation());
                    sharedActivity.setLatitude(activity.getLatitude());
                    sharedActivity.setLongitude(activity.getLongitude());
                    sharedActivity.setDateStartHour(activity.getStartHour());
                    sharedActivity.setDateEndHour(activity.getEndHour());
                    intent.putExtra("activity",sharedActivity);
                    startActivity(intent);
                }
            });
        }
    }

    private void loadSpinnerTriptown()
    {
        spTripTown=(Spinner)findViewById(R.id.spTriptown);
        spTripTown.setAdapter(new GenericSpinnerAdapter<TripTown>(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstTripTowns,Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf")));
        spTripTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The town comes from the selected view's tag. The spinner also reports its
                // initial selection, so the first town's list loads without a tap.
                loadListViewActivity((TripTown) view.getTag());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
