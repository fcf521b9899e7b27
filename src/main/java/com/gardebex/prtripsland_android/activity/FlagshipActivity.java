/*
 * Lists the saved flags for the trip towns of a journey and keeps them in step with the server. A
 * spinner selects the trip town. Depending on the "focusedsearch" extra, the list shows that
 * town's flags for one focused search or all flags of the town's flagship. On start and on each
 * swipe, GetFlagAndTag pulls the latest flags and tags and replaces the local tables with them,
 * then reloads the list. The updating field stops syncs from overlapping. The updatingData field
 * blocks leaving the screen and opening a flag while local data is being rewritten.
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
import android.widget.Toast;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.FlagShipAdapter;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.data.base.DFlag;
import com.gardebex.prtripsland_android.data.base.DTag;
import com.gardebex.prtripsland_android.data.base.DTagCategory;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.TagCategory;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class FlagshipActivity extends AppCompatActivity {

    private List<TripTown> lstTripTowns = new ArrayList<>();
    private List<Flag> lstFlag = new ArrayList<>();
    private FlagShipAdapter adapter;
    private Spinner spTripTown;
    private Journey journey;
    private SwipeRefreshLayout swipeLayout;
    private ListView lvFlag;
    /**
     * The sync task is running; a swipe is ignored while this is true.
     */
    private boolean updating = false;
    /**
     * Local flag and tag tables are being replaced; back navigation and item taps are refused
     * while this is true.
     */
    private boolean updatingData = false;
    /**
     * Zero means flagship mode; any other value restricts the list to that focused search and
     * hides the add button.
     */
    private long focusedSearchId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flagship);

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

        Utils utils = new Utils(this);
        utils.setStatusColorBar(R.color.flag_color);

        // Without a journey, no spinner, swipe or button is set up and spTripTown stays null;
        // onResume tolerates that.
        journey = (Journey)getIntent().getExtras().getSerializable("journey");
        if(getIntent().getExtras().getLong("focusedsearch") != 0)
            focusedSearchId = getIntent().getExtras().getLong("focusedsearch");
        lstTripTowns = (journey == null ? new ArrayList<TripTown>() : new DTriptown(this).listFromJourney(journey.getIdJourney()));
        lvFlag = (ListView) findViewById(R.id.lvFlagShip);

        if(journey != null) {
            loadSpinnerTriptown();
            loadSwipeAction();
            initComponent();
        }
    }

    /**
     * Components.
     */
    private void initComponent(){
        findViewById(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FlagshipActivity.this,SearchActivity.class);
                intent.putExtra("triptown",(TripTown)spTripTown.getSelectedItem());
                startActivity(intent);
            }
        });
        // In focused-search mode the add button is hidden, so new flags can only come from the
        // flagship flow.
        if(focusedSearchId != 0)
            findViewById(R.id.ivAdd).setVisibility(View.GONE);
    }

    /**
     * Reloads the flag list when the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the local database on every resume, so flags saved in an opened screen show
        // up on return. It skips the reload when there is no spinner or no selection.
        loadListViewFlag(spTripTown == null || spTripTown.getSelectedItem() == null ? null : (TripTown)spTripTown.getSelectedItem());
    }

    /**
     * Activity back.
     */
    @Override
    public void onBackPressed() {
        if(!updatingData)
            finish();
        else
            Toast.makeText(this,"Saving Flag and Tag...",Toast.LENGTH_SHORT).show();
    }

    /**
     * Exposes the sync state so other components can avoid actions while local data is being
     * rewritten.
     */
    public boolean getUpdatingData(){
        return updatingData;
    }

    /**
     * Swipe.
     */
    private void loadSwipeAction(){
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!updating)
                    new GetFlagAndTag().execute();
            }
        });
        // Starts a first sync as soon as the screen opens, showing the refresh indicator offset
        // 24dp from the top.
        if (!swipeLayout.isRefreshing()) {
            swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            swipeLayout.setRefreshing(true);
            new GetFlagAndTag().execute();
        }
    }

    /**
     * Synchronizes flags and tags from the server.
     */
    private class GetFlagAndTag extends AsyncTask<Void,Boolean,Boolean> {
        @Override
        protected void onPreExecute() {
            if (!swipeLayout.isRefreshing()){
                swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
                swipeLayout.setRefreshing(true);
            }
            updating = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result ;
            GardeBexUser gardeBexUser = new DGardeBexUser(FlagshipActivity.this).get();
            if(gardeBexUser == null)
                result = false;
            else{
                Services services = new Services(FlagshipActivity.this);
                LastUpdate lastUpdateFlag = services.lastUpdateFlag(gardeBexUser);
                LastUpdate lastUpdateTag = services.lastUpdateTag(gardeBexUser);
                // Set on the background thread and cleared in onPostExecute, so back and item taps
                // are blocked for the whole rewrite.
                updatingData = true;
                // Each table is replaced only when the server returns a non-empty list: existing
                // rows are cleaned, then all new ones are inserted. A null or empty list keeps the
                // local rows as they are.
                if(lastUpdateFlag.getFlags()!=null && !lastUpdateFlag.getFlags().isEmpty()){
                    DFlag dFlag = new DFlag(FlagshipActivity.this);
                    dFlag.clean(new Flag());
                    dFlag.update(lastUpdateFlag.getFlags(), Action.Insert);
                }
                if(lastUpdateTag.getTags()!=null && !lastUpdateTag.getTags().isEmpty()){
                    DTag dTag = new DTag(FlagshipActivity.this);
                    dTag.clean(new Tag());
                    dTag.update(lastUpdateTag.getTags(),Action.Insert);
                    DTagCategory dTagCategory = new DTagCategory(FlagshipActivity.this);
                    // Categories are cleared once, and then the categories of every tag are
                    // inserted, so the table ends up holding the union across all tags.
                    dTagCategory.clean(new TagCategory());
                    for(Tag tag : lastUpdateTag.getTags()){
                        dTagCategory.update(tag.getTagCategories(),Action.Insert);
                    }
                }
                result= true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            updatingData = false;
            updating = false;
            swipeLayout.setRefreshing(false);
            loadListViewFlag();
        }
    }

    /**
     * List View Flag.
     */
    public void loadListViewFlag() {
        TripTown tripTown = (TripTown) spTripTown.getSelectedItem();
        if(tripTown != null) {
            if(focusedSearchId != 0)
                lstFlag = new DFlag(this).listFlagFromFocusedSearch(tripTown.getIdTriptown(), focusedSearchId);
            else
                lstFlag = new DFlag(this).listFlagFromFlagship(tripTown.getIdFlagship());
            adapter = new FlagShipAdapter(this, lstFlag, tripTown);
            lvFlag.setAdapter(adapter);
        }
    }

    /**
     * Needs a selected triptown and an adapter already created by a prior load. The adapter holds
     * lstFlag itself, so the list is refilled in place.
     */
    public void notifyListViewFlag(){
        lstFlag.clear();
        if(focusedSearchId != 0)
            lstFlag.addAll(new DFlag(this).listFlagFromFocusedSearch(((TripTown) spTripTown.getSelectedItem()).getIdTriptown(), focusedSearchId));
        else
            lstFlag.addAll(new DFlag(this).listFlagFromFlagship(((TripTown) spTripTown.getSelectedItem()).getIdFlagship()));
        adapter.notifyDataSetChanged();
    }

    /**
     * The flag queries use the spinner's current selection, while the adapter uses the tripTown
     * argument; the two are expected to be the same town.
     */
    private void loadListViewFlag(TripTown tripTown) {
        if(tripTown != null) {
            if(focusedSearchId != 0)
                lstFlag = new DFlag(this).listFlagFromFocusedSearch(((TripTown) spTripTown.getSelectedItem()).getIdTriptown(), focusedSearchId);
            else
                lstFlag = new DFlag(this).listFlagFromFlagship(((TripTown) spTripTown.getSelectedItem()).getIdFlagship());
            adapter = new FlagShipAdapter(this, lstFlag, tripTown);
            lvFlag.setAdapter(adapter);
            lvFlag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps are ignored during a sync. Each row view's tag must be the Flag it
                    // shows.
                    if(!updatingData) {
                        Flag flag = (Flag)view.getTag();
                        Intent ActividadIntent = new Intent(FlagshipActivity.this,ActivityActivity.class);
                        ActividadIntent.putExtra("flag",flag);
                        // The activity extra is added only when the flag has a tag with a non-zero
                        // id, and that tag has an activity with a non-zero id.
                        if(flag.getTag()!=null && flag.getTag().getId() != 0 && flag.getTag().getActivity()!=null && flag.getTag().getActivity().getId()!=0)
                            ActividadIntent.putExtra("activity", flag.getTag().getActivity());
                        startActivity(ActividadIntent);
                    }
                }
            });
        }
    }

    /**
     * Spinner TripTown.
     */
    private void loadSpinnerTriptown(){
        spTripTown = (Spinner) findViewById(R.id.spTriptown);
        GenericSpinnerAdapter adapterSpTrip = new GenericSpinnerAdapter(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstTripTowns,
                Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        spTripTown.setAdapter(adapterSpTrip);

        spTripTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected row view's tag carries the TripTown; a view without a tag leaves
                // the list unchanged.
                if(view.getTag()!=null)
                    loadListViewFlag((TripTown) view.getTag());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

}
