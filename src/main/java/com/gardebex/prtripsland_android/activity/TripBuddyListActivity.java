/*
 * Lists the trip buddies stored for one trip town of a journey, chosen from a spinner, and syncs
 * trip buddies and their privileges from the server. onCreate reads the journey from the intent,
 * loads its trip towns into the spinner and starts GetTripsBuddy. Picking a town or finishing a
 * sync calls loadTripbuddy, which reads that town's buddies from the local database. The updating
 * flag keeps pull-to-refresh from starting a second task, and updatingData blocks back navigation
 * and the add button while the server reply is being stored.
 */
package com.gardebex.prtripsland_android.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.TripBuddyListAdapter;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.data.base.DPrivilege;
import com.gardebex.prtripsland_android.data.base.DTripBuddy;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.Privilege;
import com.gardebex.prtripsland_android.entity.base.TripBuddy;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class TripBuddyListActivity extends AppCompatActivity{

    private Journey journey;
    /**
     * The town picked in the spinner, null until a tagged selection arrives; while it is null,
     * loadTripbuddy does nothing and the add button passes it as it is.
     */
    private TripTown tripTown;
    private List<TripTown> lstTripTowns;
    private ListView lvTripbuddy;
    private List<TripBuddy> lstTripBuddies;
    private Spinner spTripTown;
    private SwipeRefreshLayout swipeLayout;
    /**
     * True while GetTripsBuddy runs, from onPreExecute to onPostExecute.
     */
    private boolean updating = false;
    /**
     * True from the moment the server answers until onPostExecute; onBackPressed and
     * onClickListener both check it.
     */
    private boolean updatingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_buddy_list);
        // region Toolbar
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
        // endregion

        journey = (Journey) getIntent().getExtras().getSerializable("journey");
        // The intent must carry extras, since the line above reads them directly; a missing
        // "journey" gives an empty spinner, so no town can be chosen and the list stays empty.
        lstTripTowns = (journey == null) ? new ArrayList<TripTown>() : new DTriptown(TripBuddyListActivity.this).listFromJourney(journey.getIdJourney());

        new Utils(TripBuddyListActivity.this).setStatusColorBar(R.color.drag_color);

        // initComponent must come before the spinner setup, because a selection callback calls
        // loadTripbuddy, which uses lvTripbuddy.
        initComponent();
        loadSpinnerTriptown();
        loadSwipeAction();
    }

    private void initComponent() {
        lvTripbuddy = (ListView) findViewById(R.id.lvTripbuddy);
        findViewById(R.id.ivAdd).setOnClickListener(onClickListener);
    }

    private void loadSwipeAction() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!updating) {
                    new GetTripsBuddy().execute();
                }
            }
        });
        // Starts a sync as soon as the screen opens, with the spinner shown 24dp below the top;
        // later pulls go through the listener above, which skips them while updating is set.
        if (!swipeLayout.isRefreshing()) {
            swipeLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                    .getDisplayMetrics()));
            swipeLayout.setRefreshing(true);
            new GetTripsBuddy().execute();
        }
    }

    private class GetTripsBuddy extends AsyncTask<Void, Boolean, Boolean> {

        @Override
        protected void onPreExecute() {
            if (!swipeLayout.isRefreshing()) {
                swipeLayout.setProgressViewOffset(false, 0,
                        (int) TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                        .getDisplayMetrics()));
                swipeLayout.setRefreshing(true);
            }
            updating = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            GardeBexUser gardeBexUser = new DGardeBexUser(TripBuddyListActivity.this).get();
            if (gardeBexUser != null) {
                Services services = new Services(TripBuddyListActivity.this);
                LastUpdate lastUpdate = services.lastUpdateTripBuddy(gardeBexUser);
                if (lastUpdate != null) {
                    updatingData = true;
                    // The tables are cleared only when the reply holds at least one buddy, so an
                    // empty reply keeps the stored data.
                    if (lastUpdate.getTripbuddies() != null && !lastUpdate.getTripbuddies().isEmpty()) {
                        DTripBuddy dbTripBuddy = new DTripBuddy(TripBuddyListActivity.this);
                        dbTripBuddy.clean(new TripBuddy());
                        dbTripBuddy.update(lastUpdate.getTripbuddies(), Action.Insert);
                        // The whole privilege table is cleared and rebuilt from the buddies in
                        // this reply, so it matches the buddy table that was just rewritten.
                        DPrivilege dbPrivilege = new DPrivilege(TripBuddyListActivity.this);
                        dbPrivilege.clean(new Privilege());
                        for (TripBuddy tripBuddy : lastUpdate.getTripbuddies()) {
                            dbPrivilege.update(tripBuddy.getPrivileges(), Action.Insert);
                        }
                    }
                    // onPostExecute does not read the result; it always resets the flags and
                    // reloads the list.
                    return null;
                }
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            updatingData = false;
            updating = false;
            swipeLayout.setRefreshing(false);
            // Re-reads the selected town's buddies from the rewritten table, or does nothing if no
            // town is selected yet.
            loadTripbuddy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while updatingData is set; the toolbar arrow also calls this method, so
        // both ways out wait for the write to finish.
        if(!updatingData)
            finish();
    }

    private void loadSpinnerTriptown() {
        spTripTown = (Spinner) findViewById(R.id.spTriptown);
        spTripTown.setAdapter(new GenericSpinnerAdapter(TripBuddyListActivity.this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstTripTowns, Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf")));
        spTripTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selected view with no tag is ignored, which keeps the current town and list.
                if (view.getTag() != null) {
                    tripTown = (TripTown) view.getTag();
                    loadTripbuddy();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadTripbuddy() {
        if (tripTown != null) {
            lstTripBuddies = new DTripBuddy(this).list(tripTown.getIdTriptown());
            lvTripbuddy.setAdapter(new TripBuddyListAdapter(this, lstTripBuddies));
        }
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!updatingData){
                // Opens TripBuddyActivity for the town selected at the moment of the tap.
                Intent intent = new Intent(TripBuddyListActivity.this, TripBuddyActivity.class);
                intent.putExtra("triptown", tripTown);
                startActivity(intent);
            }
        }
    };

}
