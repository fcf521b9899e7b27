/*
 * Lets the user pick one of the journey's trip towns and see its Triptix activities in a list.
 * onCreate loads the towns for the journey extra, an empty list if it is null, then sets up the
 * add button and the spinner. Each spinner selection reloads the list from the data layer for that
 * town and rebinds the adapter and click listener. A tapped row is copied into a SharedActivity
 * and sent to SharedActivityLoad under the "activity" extra.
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

/**
 * Lists the Triptix activities of the trip town picked from the journey's towns. Tapping one opens
 * SharedActivityLoad, and the add button opens FlagshipActivity.
 */
public class TriptixActivity extends AppCompatActivity
{
    private Spinner spTripTown;
    private Journey journey;
    private ListView lvActivity;
    private List<TripTown> lstTripTowns = new ArrayList<>();
    private List<Activity> lstActivities = new ArrayList<>();
    private ActivityAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triptix);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        // The status bar takes bag_color here, while TripTownListActivity uses tag_color.
        new Utils(this).setStatusColorBar(R.color.bag_color);
        journey = (Journey)getIntent().getExtras().getSerializable("journey");
        lstTripTowns = journey == null ? new ArrayList<TripTown>() : new DTriptown(this).listFromJourney(journey.getIdJourney());
        // initComponent must run first so lvActivity is bound before a spinner selection triggers
        // loadListViewActivity.
        initComponent();
        loadSpinnerTriptown();
    }

    private void initComponent()
    {
        lvActivity = (ListView)findViewById(R.id.lvActivity);
        // The add button passes the journey on, which may be null when the intent had none.
        findViewById(R.id.ivAdd).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(TriptixActivity.this, FlagshipActivity.class);
                i.putExtra("journey", journey);
                startActivity(i);
            }
        });
    }

    /**
     * A null town leaves the current list and adapter as they are. Otherwise the list is replaced
     * by the town's Triptix activities, with a new adapter and click listener each time.
     */
    private void loadListViewActivity(TripTown tripTown)
    {
        if(tripTown != null)
        {
            lstActivities = new DActivity(this).listTriptix(tripTown.getIdTriptown());
            adapter = new ActivityAdapter(this, lstActivities);
            lvActivity.setAdapter(adapter);
            lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // The row view's tag holds its Activity. Only photo, title, location name,
                    // coordinates and start and end hours are copied into the SharedActivity.
                    Activity activity = (Activity) view.getTag();
                    Intent intent = new Intent(TriptixActivity.this, SharedActivityLoad.class);
                    SharedActivity sharedActivity = new SharedActivity();
                    sharedActivity.setPhoto(activity.getPhoto());
                    sharedActivity.setTitle(activity.getTitle());
                    sharedActivity.setNameLocation(activity.getNameLocation());
                    sharedActivity.setLatitude(activity.getLatitude());
                    sharedActivity.setLongitude(activity.getLongitude());
                    sharedActivity.setDateStartHour(activity.getStartHour());
                    sharedActivity.setDateEndHour(activity.getEndHour());
                    intent.putExtra("activity", sharedActivity);
                    startActivity(intent);
                }
            });
        }
    }

    private void loadSpinnerTriptown()
    {
        spTripTown = (Spinner)findViewById(R.id.spTriptown);
        spTripTown.setAdapter(new GenericSpinnerAdapter<TripTown>(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstTripTowns, Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf")));
        spTripTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The selected row's tag is the TripTown whose activities are loaded; with a
                // non-empty spinner this also runs for the initial selection.
                loadListViewActivity((TripTown)view.getTag());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }
}
