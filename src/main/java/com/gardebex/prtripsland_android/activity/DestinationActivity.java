/*
 * Shows the stored destinations as a grid of tiles and refreshes them from the web service. The
 * grid has a header row with an add tile and the user's city, then rows of three and two tiles.
 * onCreate reads the flagship list and the user's city from DFlagship, draws the grid, then starts
 * GetFlagShip through loadSwipeAction; pulling down starts it again. The task replaces the stored
 * flagships with the server's list, and onPostExecute rereads the store and redraws the grid. The
 * flag updating stops a second task from starting, updatingData blocks leaving the screen while
 * stored rows are replaced, and each tile's tag decides what a click opens.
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
import com.gardebex.prtripsland_android.dialog.JourneyDialog;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class DestinationActivity extends AppCompatActivity {
    /**
     * Flagship shown in the header row's city tile; it is reread from the store after each
     * refresh.
     */
    private Flagship myCity;
    /**
     * Source of the grid tiles, in the order DFlagship returns them; each refresh replaces it with
     * a new list instead of editing it in place.
     */
    private List<Flagship> lstFlagships = new ArrayList<>();
    /**
     * True from GetFlagShip.onPreExecute until onPostExecute; the swipe listener checks it so only
     * one refresh task runs at a time.
     */
    private boolean updating = false;
    private SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Destinations");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final Utils utils = new Utils(this);
        utils.setStatusColorBar(R.color.flag_color);

        // The grid is first drawn from what is already stored, before the network refresh below,
        // so the screen has content while the task runs.
        lstFlagships = new DFlagship(this).listFlagships();
        myCity = new DFlagship(this).flagshipMyCity();

        loadFlagship();
        loadSwipeAction();
    }

    /**
     * Set on the background thread once the server has answered, just before stored flagships may
     * be replaced, and cleared in onPostExecute; back navigation is ignored while it is true.
     */
    private boolean updatingData = false;

    @Override
    public void onBackPressed() {
        // Both the system back key and the toolbar arrow end up here, so neither closes the screen
        // while the store is being rewritten.
        if(!updatingData)
            finish();
    }

    private void loadSwipeAction() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a running refresh starts nothing; the running task's
                // onPostExecute still turns the indicator off.
                if (!updating) {
                    new GetFlagShip().execute();
                }
            }
        });

        // On first load the layout is not refreshing yet, so the indicator is shown by hand. The
        // offset places it 24 dp from the top, converted to pixels by screen density (48 px at
        // density 2.0). The task's onPreExecute then skips the same step because the layout is
        // already refreshing.
        if (!swipeLayout.isRefreshing()) {
            swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                            .getDisplayMetrics()));
            swipeLayout.setRefreshing(true);
            new GetFlagShip().execute();
        }
    }

    /**
     * Rebuilds the whole grid from myCity and lstFlagships; it can run repeatedly because it first
     * removes every previous row.
     */
    private void loadFlagship() {
        final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.lytJourney);
        mainLayout.removeAllViews();
        LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(
                R.layout.linear_item_journey1, mainLayout, false);
        linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ((TextView)linear.findViewById(R.id.tvAdd)).setText("New \nDestination \n+");
        // The add tile gets no tag, which makes the shared click listener open JourneyActivity;
        // the city tile carries myCity as its tag.
        linear.findViewById(R.id.lytAdd).setOnClickListener(onClickListener);
        linear.findViewById(R.id.lytCity).setTag(myCity);
        linear.findViewById(R.id.lytCity).setOnClickListener(onClickListener);
        TextView tvMyCity = (TextView)linear.findViewById(R.id.tvMyCity);
        tvMyCity.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        // myCity must be non-null here, since its name is read directly.
        tvMyCity.setText("My City\n" + myCity.getName());
        mainLayout.addView(linear);

        // Rows alternate between three-column (odd) and two-column (even) layouts
        int row = 1;
        // column is the next free slot in the current row; reaching one past the row's width
        // closes the row.
        int column = 1;

        // Each pass of the outer loop fills one row starting at index i. With six flagships, row 1
        // takes indices 0-2, and index 3 finds column 4 and closes the row. Row 2 takes 3-4, and
        // index 5 closes it. Row 3 takes 5 alone and leaves its other two slots unfilled.
        for (int i = 0; i < lstFlagships.size(); i++){
            if(row % 2 == 0){
                linear = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.linear_item_journey3, mainLayout, false);
                linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                int j;
                // The inner loop ends either by the break, which resets column and advances row,
                // or by running out of items, which ends the outer loop too.
                for(j = i ; j < lstFlagships.size() ; j++){
                    if(column > 2){
                        column = 1;
                        row++;
                        break;
                    }

                    switch (column){
                        case 1:
                            // Only slots that receive a flagship are made visible here.
                            linear.findViewById(R.id.lyt4).setVisibility(View.VISIBLE);
                            linear.findViewById(R.id.lyt4).setTag(lstFlagships.get(j));
                            linear.findViewById(R.id.lyt4).setOnClickListener(onClickListener);
                            TextView tvFS1 = (TextView)linear.findViewById(R.id.tv4);
                            tvFS1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                            tvFS1.setText(lstFlagships.get(j).getName());
                            column++;
                            break;
                        case 2:
                            linear.findViewById(R.id.lyt5).setVisibility(View.VISIBLE);
                            linear.findViewById(R.id.lyt5).setTag(lstFlagships.get(j));
                            linear.findViewById(R.id.lyt5).setOnClickListener(onClickListener);
                            TextView tvFS2 = (TextView)linear.findViewById(R.id.tv5);
                            tvFS2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                            tvFS2.setText(lstFlagships.get(j).getName());
                            column++;
                            break;
                    }
                }
                // j is the first item not placed in this row; setting i one below it lets the
                // outer loop's i++ start the next row there.
                i = j - 1;

                mainLayout.addView(linear);
            }else{
                linear = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.linear_item_journey2, mainLayout, false);
                linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                int j;
                for(j = i ; j < lstFlagships.size() ; j++){
                    if(column > 3){
                        column = 1;
                        row++;
                        break;
                    }

                    switch (column){
                        case 1:
                            linear.findViewById(R.id.lyt1).setVisibility(View.VISIBLE);
                            linear.findViewById(R.id.lyt1).setTag(lstFlagships.get(j));
                            linear.findViewById(R.id.lyt1).setOnClickListener(onClickListener);
                            TextView tvFS1 = (TextView)linear.findViewById(R.id.tv1);
                            tvFS1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                            tvFS1.setText(lstFlagships.get(j).getName());
                            column++;
                            break;
                        case 2:
                            linear.findViewById(R.id.lyt2).setVisibility(View.VISIBLE);
                            linear.findViewById(R.id.lyt2).setTag(lstFlagships.get(j));
                            linear.findViewById(R.id.lyt2).setOnClickListener(onClickListener);
                            TextView tvFS2 = (TextView)linear.findViewById(R.id.tv2);
                            tvFS2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                            tvFS2.setText(lstFlagships.get(j).getName());
                            column++;
                            break;
                        case 3:
                            linear.findViewById(R.id.lyt3).setVisibility(View.VISIBLE);
                            linear.findViewById(R.id.lyt3).setTag(lstFlagships.get(j));
                            linear.findViewById(R.id.lyt3).setOnClickListener(onClickListener);
                            TextView tvFS3 = (TextView)linear.findViewById(R.id.tv3);
                            tvFS3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                            tvFS3.setText(lstFlagships.get(j).getName());
                            column++;
                            break;
                    }
                }
                i = j - 1;

                mainLayout.addView(linear);
            }
        }
    }

    /**
     * Shared by every tile. A null tag means the add tile; any other tag is the Flagship whose
     * journeys are loaded from DJourney and shown in a JourneyDialog.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if(tag == null){
                Intent intent = new Intent(DestinationActivity.this, JourneyActivity.class);
                startActivity(intent);
            }else {
                Flagship flagship = (Flagship) tag;
                List<Journey> lstJourneys = new DJourney(DestinationActivity.this).journeysFromIdFlagship(flagship.getIdFlagship());
                JourneyDialog journeyDialog = new JourneyDialog(DestinationActivity.this, lstJourneys, flagship);
                journeyDialog.show();
            }
        }
    };

    /**
     * Fetches the flagship update for the stored user and rewrites the local flagship table. The
     * Boolean result is never read, so the grid is redrawn from the store on success and failure
     * alike.
     */
    private class GetFlagShip extends AsyncTask<Void, Boolean, Boolean> {


        @Override
        protected void onPreExecute() {
            // A pull-down has already turned the indicator on, so this only acts when the task
            // starts another way.
            if (!swipeLayout.isRefreshing()) {
                swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                .getDisplayMetrics()));
                swipeLayout.setRefreshing(true);
            }

            updating = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            GardeBexUser user = new DGardeBexUser(DestinationActivity.this).get();

            // Without a stored user no request is made and the existing rows stay as they are.
            if (user == null)
                return false;

            final Services wsConnector = new Services(DestinationActivity.this);

            final LastUpdate lastUpdate = wsConnector.lastUpdateFlagShip(user);

            if (lastUpdate == null) {
                return false;
            }

            // From here on the store may be modified, so leaving the screen is blocked until
            // onPostExecute.
            updatingData = true;

            // A null or empty list from the server keeps the stored flagships; only a non-empty
            // one clears the table and inserts the new rows.
            if (lastUpdate.getFlagships() != null && !lastUpdate.getFlagships().isEmpty()) {
                DFlagship dFlagship = new DFlagship(DestinationActivity.this);
                dFlagship.clean(new Flagship());
                dFlagship.update(lastUpdate.getFlagships(), Action.Insert);
            }

            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the background work, whatever it returned: it clears
            // both flags, hides the indicator and redraws from the store.
            updatingData = false;
            updating = false;
            swipeLayout.setRefreshing(false);
            lstFlagships = new DFlagship(DestinationActivity.this).listFlagships();
            myCity = new DFlagship(DestinationActivity.this).flagshipMyCity();
            loadFlagship();
        }
    }
}
