/*
 * Shows the user's own trip town and every other stored trip town as tappable tiles, and syncs the
 * trip town table from the server when the screen opens and on pull-to-refresh. onCreate draws the
 * tiles from the local database first, then loadSwipeAction starts GetTriptown. Its background
 * step replaces the stored trip towns when the server sends a non-empty list, and its
 * onPostExecute re-reads the database and rebuilds the tiles through loadTriptown. The task and
 * the UI share two flags: updating stops a second refresh from starting, and updatingData makes
 * tile taps do nothing while the server reply is being written.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class TaggingActivity extends AppCompatActivity{
    private SwipeRefreshLayout swipeLayout;
    /**
     * Trip towns other than the user's own, in the order the local store returns them;
     * loadTriptown lays them out in that order, and each sync replaces the whole list.
     */
    private List<TripTown> lstTriptown = new ArrayList<>();
    /**
     * The user's own trip town, shown in the first row; loadTriptown calls getName on it, so it
     * must be non-null whenever the tiles are drawn.
     */
    private TripTown myCity;
    /**
     * True from GetTriptown.onPreExecute until onPostExecute; the refresh listener checks it so
     * that a pull during a running sync does not start a second task.
     */
    private boolean updating = false;
    /**
     * Set in doInBackground once the server has answered and cleared in onPostExecute; while it is
     * true, onClickListener ignores taps, so no screen opens from rows whose data is being
     * replaced.
     */
    private boolean updatingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagging);
        // region Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Tagging");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaggingActivity.this.finish();
            }
        });
        // endregion

        new Utils(TaggingActivity.this).setStatusColorBar(R.color.tag_color);

        // Draw from what is already stored before the sync starts, so the screen is filled even if
        // the server call fails.
        lstTriptown = new DTriptown(TaggingActivity.this).listNotMyCity();
        myCity = new DTriptown(TaggingActivity.this).tripTownMyCity();
        loadTriptown();
        // Must run after loadTriptown, because it starts the sync whose onPostExecute rebuilds the
        // same layout.
        loadSwipeAction();
    }

    private void loadSwipeAction() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running sync only shows the spinner; the running task's
                // onPostExecute turns it off.
                if (!updating) {
                    new GetTriptown().execute();
                }
            }
        });

        // Shows the spinner and starts a first sync as soon as the screen opens; the offset puts
        // the indicator 24dp below the top edge, converted to pixels for the screen's density.
        if (!swipeLayout.isRefreshing()) {
            swipeLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                    .getDisplayMetrics()));
            swipeLayout.setRefreshing(true);
            new GetTriptown().execute();
        }
    }

    /**
     * Downloads trip towns for the stored user and rewrites the local table; onPostExecute does
     * not read the Boolean result and always reloads from the database.
     */
    private  class GetTriptown extends AsyncTask<Void, Boolean, Boolean> {

        @Override
        protected void onPreExecute() {
            // Turns the indicator on when the task was started by a path that had not already done
            // so.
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
        protected Boolean doInBackground(Void... voids) {
            GardeBexUser gardeBexUser = new DGardeBexUser(TaggingActivity.this).get();
            // Without a stored user no request is made and the local data stays as it is.
            if (gardeBexUser != null) {
                Services services = new Services(TaggingActivity.this);
                LastUpdate lastUpdate = services.lastUpdateTriptown(gardeBexUser);
                if (lastUpdate != null) {
                    updatingData = true;
                    // A missing or empty list leaves the stored trip towns untouched, so a reply
                    // with no rows does not empty the screen.
                    if (lastUpdate.getTriptowns() != null && !lastUpdate.getTriptowns().isEmpty()) {
                        DTriptown dbTripTown = new DTriptown(TaggingActivity.this);
                        // Clears the whole table before inserting, so towns the server no longer
                        // returns disappear.
                        dbTripTown.clean(new TripTown());
                        dbTripTown.updateSwipe(lastUpdate.getTriptowns(), Action.Insert);
                    }
                    return null;
                }
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread after success and failure alike, so the flags and the spinner
            // are reset in every case.
            updatingData = false;
            updating = false;
            swipeLayout.setRefreshing(false);
            // Re-queries both lists instead of using the reply, because doInBackground may have
            // replaced the rows.
            lstTriptown = new DTriptown(TaggingActivity.this).listNotMyCity();
            myCity = new DTriptown(TaggingActivity.this).tripTownMyCity();
            loadTriptown();
        }
    }

    /**
     * Rebuilds the tile layout from myCity and lstTriptown. The first row holds the add tile and
     * the My City tile, and the remaining towns fill rows whose slot count alternates: mod picks
     * the row type and subMod the next free slot. With an empty lstTriptown only the first row is
     * shown.
     */
    private void loadTriptown() {

        LinearLayout lytJourney;
        lytJourney = (LinearLayout) findViewById(R.id.lytJourney);
        // Removes the old tiles so that a rebuild after a sync does not add duplicates.
        lytJourney.removeAllViews();
        LinearLayout linearLayout;
        int index = 0;
        // An odd mod picks the three-slot layout and an even one the two-slot layout; starting at
        // 1 makes the first row of other towns a three-slot row.
        int mod = 1;
        int subMod = 1;

        linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_item_triptown1, lytJourney, false);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The add tile carries no tag, which onClickListener treats as a request to open
        // JourneyActivity.
        linearLayout.findViewById(R.id.lytAdd).setOnClickListener(onClickListener);
        linearLayout.findViewById(R.id.lytCity).setTag(myCity);
        linearLayout.findViewById(R.id.lytCity).setOnClickListener(onClickListener);

        TextView textView = (TextView) linearLayout.findViewById(R.id.tvMyCity);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        textView.setText("My City\n"+ myCity.getName());

        lytJourney.addView(linearLayout);

        // Rows alternate between three and two cities; each row advances index past the cities it shows
        for (; index < lstTriptown.size(); index++) {

            // Two-slot row. With five towns, the first pass puts towns 0-2 in lyt1-lyt3, then this
            // branch puts towns 3 and 4 in lyt4 and lyt5.
            if ((mod % 2) == 0) {
                linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_item_triptown3, lytJourney, false);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                int j;
                for (j = index; j < lstTriptown.size(); j++) {
                    // A third town for a two-slot row ends the row, resets the slot counter and
                    // makes the next row a three-slot row; j still points at the town that was not
                    // placed.
                    if (subMod > 2) {
                        subMod = 1;
                        mod++;
                        break;
                    } else {
                        TextView tv;
                        switch (subMod) {
                            case 1:
                                // Only slots that receive a town are made visible here; if the
                                // list runs out mid-row, the other slots stay as they were
                                // inflated.
                                linearLayout.findViewById(R.id.lyt4).setVisibility(View.VISIBLE);
                                linearLayout.findViewById(R.id.lyt4).setTag(lstTriptown.get(j));
                                linearLayout.findViewById(R.id.lyt4).setOnClickListener(onClickListener);
                                tv = (TextView) linearLayout.findViewById(R.id.tv4);
                                tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                                tv.setText(lstTriptown.get(j).getName());
                                subMod++;
                                break;
                            case 2:
                                linearLayout.findViewById(R.id.lyt5).setVisibility(View.VISIBLE);
                                linearLayout.findViewById(R.id.lyt5).setTag(lstTriptown.get(j));
                                linearLayout.findViewById(R.id.lyt5).setOnClickListener(onClickListener);
                                tv = (TextView) linearLayout.findViewById(R.id.tv5);
                                tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                                tv.setText(lstTriptown.get(j).getName());
                                subMod++;
                                break;
                        }
                    }
                }
                // j is the first town not yet placed; setting index to j - 1 lets the outer loop's
                // index++ land on it.
                index = j - 1;

                lytJourney.addView(linearLayout);
                continue;
            }
            else {
                linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_item_triptown2, lytJourney, false);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                int j;
                for (j = index; j < lstTriptown.size(); j++) {
                    // A fourth town for a three-slot row closes the row and makes the next one a
                    // two-slot row.
                    if (subMod > 3) {
                        subMod = 1;
                        mod++;
                        break;
                    } else {
                        TextView tv;
                        switch (subMod) {
                            case 1:
                                linearLayout.findViewById(R.id.lyt1).setVisibility(View.VISIBLE);
                                linearLayout.findViewById(R.id.lyt1).setTag(lstTriptown.get(j));
                                linearLayout.findViewById(R.id.lyt1).setOnClickListener(onClickListener);
                                tv = (TextView) linearLayout.findViewById(R.id.tv1);
                                tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                                tv.setText(lstTriptown.get(j).getName());
                                subMod++;
                                break;
                            case 2:
                                linearLayout.findViewById(R.id.lyt2).setVisibility(View.VISIBLE);
                                linearLayout.findViewById(R.id.lyt2).setTag(lstTriptown.get(j));
                                linearLayout.findViewById(R.id.lyt2).setOnClickListener(onClickListener);
                                tv = (TextView) linearLayout.findViewById(R.id.tv2);
                                tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                                tv.setText(lstTriptown.get(j).getName());
                                subMod++;
                                break;
                            case 3:
                                linearLayout.findViewById(R.id.lyt3).setVisibility(View.VISIBLE);
                                linearLayout.findViewById(R.id.lyt3).setTag(lstTriptown.get(j));
                                linearLayout.findViewById(R.id.lyt3).setOnClickListener(onClickListener);
                                tv = (TextView) linearLayout.findViewById(R.id.tv3);
                                tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                                tv.setText(lstTriptown.get(j).getName());
                                subMod++;
                                break;
                        }
                    }

                }
                // Same hand-off as in the two-slot branch; if the list ends without a break, mod
                // is not advanced, but the outer loop exits at that point anyway.
                index = j - 1;
                lytJourney.addView(linearLayout);
                continue;
            }
        }

    }

    /**
     * Shared by every tile. A tagged tile opens FlagshipActivity with the Journey of its trip
     * town, loaded by id from the local store; an untagged tile opens JourneyActivity.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are dropped while the sync is writing to the database.
            if(!updatingData){
                Object object = v.getTag();
                if (object == null) {
                    Intent intent = new Intent(TaggingActivity.this, JourneyActivity.class);
                    startActivity(intent);
                }else{
                    TripTown tripTown = (TripTown) object;
                    Journey journey = new DJourney(TaggingActivity.this).get(tripTown.getIdJourney());
                    Intent intent = new Intent(TaggingActivity.this, FlagshipActivity.class);
                    intent.putExtra("journey", journey);
                    startActivity(intent);
                }
            }
        }
    };
}
