/*
 * Shows the user's journeys as a grid of tappable tiles and refreshes the local journey, triptown
 * and flagship data from the web service. onCreate and onResume read journeys from local storage
 * through DJourney and hand them to loadJourney, which rebuilds the tiles. loadSwipeAction starts
 * a GetJourney task at once and again on each swipe. That task writes the server data in the
 * background, and its onPostExecute rereads storage and redraws. The updating flag keeps swipes
 * from starting a second task, and updatingData blocks back navigation and tile taps while local
 * data is being rewritten.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DFlagship;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class JourneyActivity extends AppCompatActivity {

    /**
     * Looked up in loadSwipeAction, so GetJourney must not run before that method has assigned it.
     */
    private SwipeRefreshLayout swipeLayout;

    /**
     * Replaced, not merged, on every reload from DJourney.
     */
    private List<Journey> lstJourneys = new ArrayList<>();
    /**
     * Shown in the fixed header row and attached as the tag of its tile, so tapping it opens that
     * journey.
     */
    private Journey myCityJourney;
    /**
     * True from GetJourney.onPreExecute until onPostExecute, so a swipe during a refresh starts no
     * second task.
     */
    private boolean updating = false;
    /**
     * Set from the background thread once the server has answered and cleared in onPostExecute;
     * while true, back and tile taps do nothing.
     */
    private boolean updatingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Journey");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Utils utils = new Utils(this);
        utils.setStatusColorBar(R.color.flag_color);

        //
        // Integracion
        //
        lstJourneys = new DJourney(this).listJourney();
        // Read after the list because loadJourney uses both values.
        myCityJourney = new DJourney(this).journeyMyCity();
        loadJourney(lstJourneys);

        //
        // Acciones del Swipe
        //
        this.loadSwipeAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //
        // Integracion
        //
        lstJourneys = new DJourney(this).listJourney();
        // The activity lifecycle calls onResume right after onCreate, so the first screen is built
        // twice; this reload also picks up changes saved in NewJourneyActivity.
        myCityJourney = new DJourney(this).journeyMyCity();
        loadJourney(lstJourneys);
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while GetJourney is deleting and inserting rows, so the screen stays
        // open until onPostExecute clears the flag.
        if (!updatingData){
            finish();
        }
    }

    private void loadSwipeAction() {
        //
        // Acciones del Swipe
        //
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // A pull is ignored while a GetJourney task is still running.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!updating){
                    new GetJourney().execute();
                }
            }
        });
        if (!swipeLayout.isRefreshing()) {
            // The spinner offset is 24dp turned into pixels for this screen, for example 48 px at
            // a density of 2.0.
            swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            swipeLayout.setRefreshing(true);
            // Starts one sync as soon as the screen opens, with no pull needed.
            new GetJourney().execute();
        }
    }

    private void loadJourney(List<Journey> lstJourneys) {
        LinearLayout lytJourney = (LinearLayout) findViewById(R.id.lytJourney);
        // Clears the old tiles so that each call rebuilds the whole grid.
        lytJourney.removeAllViews();

        LinearLayout ll1 = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_item_journey1, lytJourney, false);
        ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The add tile has no tag, which the click listener reads as a request for an empty
        // journey form.
        ll1.findViewById(R.id.lytAdd).setOnClickListener(onClickListener);
        ll1.findViewById(R.id.lytCity).setTag(myCityJourney);
        ll1.findViewById(R.id.lytCity).setOnClickListener(onClickListener);
        TextView tvMyCity = (TextView) ll1.findViewById(R.id.tvMyCity);
        tvMyCity.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        tvMyCity.setText("My City\n" + myCityJourney.getName());
        lytJourney.addView(ll1);

        // Rows alternate between three journeys (odd rows) and two journeys (even rows)
        int row = 1;
        int cols = 1;
        LinearLayout linear;
        // Worked example with 7 journeys: row 1 takes 0 to 2, row 2 takes 3 and 4, row 3 takes 5
        // and 6. cols carries over between rows and goes back to 1 only when a full row breaks its
        // inner loop.
        for (int pos = 0; pos < lstJourneys.size(); pos++) {
            // Even rows use the two-slot layout; odd rows, starting with row 1, use the three-slot
            // layout.
            if (row % 2 == 0) {
                linear = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_item_journey3, lytJourney, false);
                linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                int i;
                for (i = pos; i < lstJourneys.size(); i++) {
                    // The third item reaching a two-slot row ends that row without being placed;
                    // it becomes the first item of the next row.
                    if (cols > 2) {
                        cols = 1;
                        row++;
                        break;
                    }
                    switch (cols) {
                        case 1:
                            // Slots stay in the layout's default state unless filled, so a short
                            // last row shows only the slots that got a journey.
                            linear.findViewById(R.id.lyt4).setVisibility(View.VISIBLE);
                            linear.findViewById(R.id.lyt4).setTag(lstJourneys.get(i));
                            linear.findViewById(R.id.lyt4).setOnClickListener(onClickListener);
                            TextView tv4 = (TextView) linear.findViewById(R.id.tv4);
                            tv4.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
                            tv4.setText(lstJourneys.get(i).getName());
                            cols++;
                            break;
                        case 2:
                            linear.findViewById(R.id.lyt5).setVisibility(View.VISIBLE);
                            linear.findViewById(R.id.lyt5).setTag(lstJourneys.get(i));
                            linear.findViewById(R.id.lyt5).setOnClickListener(onClickListener);
                            TextView tv5 = (TextView) linear.findViewById(R.id.tv5);
                            tv5.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
                            tv5.setText(lstJourneys.get(i).getName());
                            cols++;
                            break;
                    }
                }
                // Continue the outer loop with the first journey not yet placed
                pos = i - 1;
                lytJourney.addView(linear);
            } else {
                linear = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_item_journey2, lytJourney, false);
                linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                int i;
                for (i = pos; i < lstJourneys.size(); i++) {
                    // A fourth item ends the three-slot row in the same way as the two-slot case.
                    if (cols > 3) {
                        cols = 1;
                        row++;
                        break;
                    }
                    switch (cols) {
                        case 1:
                            linear.findViewById(R.id.lyt1).setVisibility(View.VISIBLE);
                            linear.findViewById(R.id.lyt1).setTag(lstJourneys.get(i));
                            linear.findViewById(R.id.lyt1).setOnClickListener(onClickListener);
                            TextView tv1 = (TextView) linear.findViewById(R.id.tv1);
                            tv1.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
                            tv1.setText(lstJourneys.get(i).getName());
                            cols++;
                            break;
                        case 2:
                            linear.findViewById(R.id.lyt2).setVisibility(View.VISIBLE);
                            linear.findViewById(R.id.lyt2).setTag(lstJourneys.get(i));
                            linear.findViewById(R.id.lyt2).setOnClickListener(onClickListener);
                            TextView tv2 = (TextView) linear.findViewById(R.id.tv2);
                            tv2.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
                            tv2.setText(lstJourneys.get(i).getName());
                            cols++;
                            break;
                        case 3:
                            linear.findViewById(R.id.lyt3).setVisibility(View.VISIBLE);
                            linear.findViewById(R.id.lyt3).setTag(lstJourneys.get(i));
                            linear.findViewById(R.id.lyt3).setOnClickListener(onClickListener);
                            TextView tv3 = (TextView) linear.findViewById(R.id.tv3);
                            tv3.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
                            tv3.setText(lstJourneys.get(i).getName());
                            cols++;
                            break;
                    }
                }
                // Continue the outer loop with the first journey not yet placed
                pos = i - 1;
                lytJourney.addView(linear);
            }
        }
    }

    /**
     * Shared by the add tile, the My City tile and every journey tile; the view's tag decides what
     * opens.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!updatingData){
                // Views without a tag open an empty journey form
                Object objJourney = v.getTag();
                if (objJourney == null) {
                    startActivity(new Intent(JourneyActivity.this, NewJourneyActivity.class));
                } else {
                    Journey journey = (Journey) objJourney;
                    Intent iDetailsJourney = new Intent(JourneyActivity.this, NewJourneyActivity.class);
                    // Passes the Journey as an Intent extra, so Journey must be Serializable or
                    // Parcelable for this putExtra call to compile.
                    iDetailsJourney.putExtra("journey", journey);
                    startActivity(iDetailsJourney);
                }
            }
        }
    };

    /**
     * Runs the sync off the main thread. onPreExecute and onPostExecute run on the main thread and
     * so may touch views and redraw.
     */
    private class GetJourney extends AsyncTask<Void, Boolean, Boolean> {

        @Override
        protected void onPreExecute() {
            // When the first run is started from loadSwipeAction, the spinner is already showing,
            // so it is not set a second time.
            if (!swipeLayout.isRefreshing()) {
                swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
                swipeLayout.setRefreshing(true);
            }
            updating = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // With no stored user there is nothing to send to the server, so the task returns
            // false and writes nothing.
            GardeBexUser gardeBexUser = new DGardeBexUser(JourneyActivity.this).get();
            if (gardeBexUser == null) {
                return false;
            } else {
                Services services = new Services(JourneyActivity.this);
                LastUpdate lastUpdate = services.lastUpdateJourney(gardeBexUser);
                // A null result from the service ends the sync with no local changes.
                if (lastUpdate == null) {
                    return false;
                } else {
                    // From here on local tables are being rewritten, so back navigation and taps
                    // are blocked.
                    updatingData = true;
                    // Journeys are swapped as a whole set: the table is cleaned, then every
                    // received journey is inserted. A null or empty list leaves local journeys
                    // unchanged.
                    if (lastUpdate.getJourneys() != null && !lastUpdate.getJourneys().isEmpty()) {
                        DJourney djourney = new DJourney(JourneyActivity.this);
                        djourney.clean(new Journey());
                        djourney.update(lastUpdate.getJourneys(), Action.Insert);
                    }
                    if (lastUpdate.getTriptowns() != null && !lastUpdate.getTriptowns().isEmpty()) {
                        // Each triptown is replaced one at a time: rows with its id are deleted,
                        // then it is inserted. Triptowns the server did not send stay in storage.
                        for (int i = 0; i < lastUpdate.getTriptowns().size(); i++) {
                            TripTown update = lastUpdate.getTriptowns().get(i);
                            DTriptown data = new DTriptown(JourneyActivity.this);
                            data.deleteFromIdTriptown(update.getIdTriptown());
                            data.update(update, Action.Insert);
                        }
                    }
                    if (lastUpdate.getFlagships() != null && !lastUpdate.getFlagships().isEmpty()) {
                        // Flagships follow the same delete-by-id-then-insert step as triptowns.
                        for (int i = 0; i < lastUpdate.getFlagships().size(); i++) {
                            Flagship update = lastUpdate.getFlagships().get(i);
                            DFlagship data = new DFlagship(JourneyActivity.this);
                            data.deleteFromIdFlagship(update.getIdFlagship());
                            data.update(update, Action.Insert);
                        }
                    }
                    // A completed sync returns null, not true; onPostExecute ignores the result
                    // either way.
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both flags are cleared and the list is reloaded whatever the result, so a failed
            // sync redraws what is already stored.
            updatingData = false;
            updating = false;
            swipeLayout.setRefreshing(false);
            lstJourneys = new DJourney(JourneyActivity.this).listJourney();
            myCityJourney = new DJourney(JourneyActivity.this).journeyMyCity();
            loadJourney(lstJourneys);
        }

    }
}
