/*
 * Lists the categories of a trip town chosen from the journey's towns, showing them in a
 * three-column grid. onCreate reads the journey from the intent and loads its towns; a missing
 * journey leaves the spinner empty. Each selection in the spinner reloads that town's categories,
 * sorted by their order, and replaces the grid adapter. Because Android's Spinner reports its
 * initial selection, the first town's categories appear without a tap.
 */
package com.gardebex.prtripsland_android.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.recyclerview.CategoryAdapter;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.data.base.DCategory;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.Category;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TripTownListActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private Spinner spTripTown;
    private List<Category> lstCategory = new ArrayList<>();
    private List<TripTown> lstTripTowns = new ArrayList<>();
    private TripTown tripTown;
    private Journey journey;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_town_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        // The journey extra may be null, but getExtras() itself must be present.
        journey = (Journey) getIntent().getExtras().getSerializable("journey");
        lstTripTowns = journey == null ? new ArrayList<TripTown>() : new DTriptown(this).listFromJourney(journey.getIdJourney());
        new Utils(this).setStatusColorBar(R.color.tag_color);
        // The grid must be set up before the spinner, because the selection callback sets the
        // adapter on recyclerView.
        initComponent();
        loadSpinnerTriptown();
    }

    private void initComponent()
    {
        recyclerView = (RecyclerView) findViewById(R.id.rvNations);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    private void loadSpinnerTriptown()
    {
        spTripTown = (Spinner) findViewById(R.id.spTriptown);
        spTripTown.setAdapter(new GenericSpinnerAdapter<TripTown>(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstTripTowns, Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf")));
        spTripTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The selected row's view carries its TripTown as its tag, and that tag decides
                // which categories are loaded.
                tripTown = (TripTown) view.getTag();
                lstCategory = new DCategory(TripTownListActivity.this).listChargeTagOrderByOrder(tripTown.getIdTriptown());
                // The town is passed to CategoryAdapter along with the list.
                recyclerView.setAdapter(new CategoryAdapter(TripTownListActivity.this, lstCategory, R.layout.list_item_category_list, tripTown));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }
}
