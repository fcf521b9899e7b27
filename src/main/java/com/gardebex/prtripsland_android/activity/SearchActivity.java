/*
 * Offers search shortcuts for a trip town picked from a spinner; each shortcut opens another
 * screen and closes this one. onCreate puts the passed-in trip town first in the spinner list,
 * followed by the trip towns DTriptown returns for its journey id. It then adds a clickable row
 * for each nation from DNation and loads the deals image. Web-search and nation taps start
 * FlagActivity with the selected trip town and a browser constant. Flight, lodging, car and
 * attraction taps look up the selected trip town's Journey and start FlagshipActivity with a
 * numeric focusedsearch value, while the deals image opens ActivityActivity with a fixed url. All
 * listeners read spTriptown when clicked, so loadSpinnerTriptown must have assigned it before any
 * click can arrive.
 */
package com.gardebex.prtripsland_android.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardebex.prtripsland_android.App;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DNation;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.Nation;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    /**
     * The trip town received through the intent; it is added first to lstTripTowns, so the spinner
     * starts on it.
     */
    private TripTown triptown;

    /**
     * Created empty so onCreate can add to it directly; it is filled once and then handed to the
     * spinner adapter.
     */
    private List<TripTown> lstTripTowns = new ArrayList<>();
    /**
     * Loaded from local storage in onCreate; loadSearchNation builds one clickable row per entry.
     */
    private List<Nation> lstNation;

    /**
     * Listeners cast its selected item to TripTown, which holds because the adapter is built only
     * from lstTripTowns.
     */
    private Spinner spTriptown;

    /**
     * FlagActivity receives a distinct "browser" value per button: BROWSER_WEB, BROWSER_GOOGLE,
     * BROWSER_YAHOO or BROWSER_BING.
     */
    private View.OnClickListener onClickListenerWeb = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The trip town is read from the spinner at click time, so a different spinner choice
            // replaces the one passed in.
            Intent flagIntent = new Intent(SearchActivity.this, FlagActivity.class);
            flagIntent.putExtra("triptown", (TripTown)spTriptown.getSelectedItem());
            flagIntent.putExtra("browser", FlagActivity.BROWSER_WEB);
            startActivity(flagIntent);
            // finish removes this screen from the back stack, so going back from FlagActivity
            // skips it; every shortcut below does the same.
            finish();
        }
    };
    private View.OnClickListener onClickListenerGoogle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent flagIntent = new Intent(SearchActivity.this, FlagActivity.class);
            flagIntent.putExtra("triptown", (TripTown)spTriptown.getSelectedItem());
            flagIntent.putExtra("browser", FlagActivity.BROWSER_GOOGLE);
            startActivity(flagIntent);
            finish();
        }
    };
    private View.OnClickListener onClickListenerYahoo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent flagIntent = new Intent(SearchActivity.this, FlagActivity.class);
            flagIntent.putExtra("triptown", (TripTown)spTriptown.getSelectedItem());
            flagIntent.putExtra("browser", FlagActivity.BROWSER_YAHOO);
            startActivity(flagIntent);
            finish();
        }
    };
    private View.OnClickListener onClickListenerBing = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent flagIntent = new Intent(SearchActivity.this, FlagActivity.class);
            flagIntent.putExtra("triptown", (TripTown)spTriptown.getSelectedItem());
            flagIntent.putExtra("browser", FlagActivity.BROWSER_BING);
            startActivity(flagIntent);
            finish();
        }
    };
    /**
     * The nation comes from the row tag set in loadSearchNation. It reuses BROWSER_WEB and adds
     * the "nation" extra.
     */
    private View.OnClickListener onClickListenerNation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Nation attached to this row in loadSearchNation, which lets one
            // listener serve all nation rows.
            Nation nation = (Nation)v.getTag();
            Intent flagIntent = new Intent(SearchActivity.this, FlagActivity.class);
            flagIntent.putExtra("triptown", (TripTown)spTriptown.getSelectedItem());
            flagIntent.putExtra("browser", FlagActivity.BROWSER_WEB);
            flagIntent.putExtra("nation", nation);
            startActivity(flagIntent);
            finish();
        }
    };

    private View.OnClickListener onClickListenerFlight = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent flagshipIntent = new Intent(SearchActivity.this, FlagshipActivity.class);
            // The Journey is fetched from local storage through DJourney using the selected trip
            // town's journey id, so it follows the spinner choice.
            Journey journey = new DJourney(SearchActivity.this).get(((TripTown)spTriptown.getSelectedItem()).getIdJourney());
            flagshipIntent.putExtra("journey", journey);
            // The focusedsearch value is passed as a Long and differs per button: 6 here, then 26
            // for lodging, 7 for cars and 17 for attractions.
            flagshipIntent.putExtra("focusedsearch", 6L);
            startActivity(flagshipIntent);
            finish();
        }
    };
    private View.OnClickListener onClickListenerLodging = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent flagshipIntent = new Intent(SearchActivity.this, FlagshipActivity.class);
            Journey journey = new DJourney(SearchActivity.this).get(((TripTown)spTriptown.getSelectedItem()).getIdJourney());
            flagshipIntent.putExtra("journey", journey);
            flagshipIntent.putExtra("focusedsearch", 26L);
            startActivity(flagshipIntent);
            finish();
        }
    };
    private View.OnClickListener onClickListenerCars = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent flagshipIntent = new Intent(SearchActivity.this, FlagshipActivity.class);
            Journey journey = new DJourney(SearchActivity.this).get(((TripTown)spTriptown.getSelectedItem()).getIdJourney());
            flagshipIntent.putExtra("journey", journey);
            flagshipIntent.putExtra("focusedsearch", 7L);
            startActivity(flagshipIntent);
            finish();
        }
    };
    private View.OnClickListener onClickListenerAtraction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent flagshipIntent = new Intent(SearchActivity.this, FlagshipActivity.class);
            Journey journey = new DJourney(SearchActivity.this).get(((TripTown)spTriptown.getSelectedItem()).getIdJourney());
            flagshipIntent.putExtra("journey", journey);
            flagshipIntent.putExtra("focusedsearch", 17L);
            startActivity(flagshipIntent);
            finish();
        }
    };

    private View.OnClickListener onClickListenerDeals = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deals goes to ActivityActivity instead of FlagshipActivity, carrying the journey
            // plus a fixed url extra.
            Intent intentBooking = new Intent(SearchActivity.this, ActivityActivity.class);
            Journey journey = new DJourney(SearchActivity.this).get(((TripTown)spTriptown.getSelectedItem()).getIdJourney());
            intentBooking.putExtra("journey", journey);
            intentBooking.putExtra("url", "http://www.jdoqocy.com/click-YOUR_PUBLISHER_ID-YOUR_AD_ID");
            startActivity(intentBooking);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Search");
        // This toolbar arrow calls finish directly instead of onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Precondition: the intent must carry a serializable TripTown under "triptown", because
        // the spinner list and journey lookups depend on it.
        this.triptown = (TripTown) getIntent().getExtras().getSerializable("triptown");
        this.lstTripTowns.add(triptown);
        // The DTriptown query receives the journey id and the current trip town id. For example,
        // if the passed trip town is A, the list becomes A followed by whatever the query returns
        // for A's journey.
        this.lstTripTowns.addAll(new DTriptown(this).listFromJourneyAndNotTriptown(triptown.getIdJourney(), triptown.getIdTriptown()));
        // The spinner is built before any listener is attached, so spTriptown is assigned by the
        // time a click can arrive.
        loadSpinnerTriptown();
        new Utils(this).setStatusColorBar(R.color.flag_color);
        // The nations must be loaded before loadSearchNation, which iterates this list.
        this.lstNation = new DNation(this).list();
        loadSearchNation();
        // The deals image gets its listener inside loadSearchDeals, and nation rows get theirs in
        // loadSearchNation, so initComponent only wires the eight fixed icons.
        loadSearchDeals();
        initComponent();
    }

    private void initComponent() {
        findViewById(R.id.ivWeb).setOnClickListener(onClickListenerWeb);
        findViewById(R.id.ivGoogle).setOnClickListener(onClickListenerGoogle);
        findViewById(R.id.ivYahoo).setOnClickListener(onClickListenerYahoo);
        findViewById(R.id.ivBing).setOnClickListener(onClickListenerBing);
        findViewById(R.id.ivFlights).setOnClickListener(onClickListenerFlight);
        findViewById(R.id.ivLodging).setOnClickListener(onClickListenerLodging);
        findViewById(R.id.ivCars).setOnClickListener(onClickListenerCars);
        findViewById(R.id.ivAttractions).setOnClickListener(onClickListenerAtraction);
    }

    private void loadSpinnerTriptown() {
        this.spTriptown = ((Spinner)findViewById(R.id.spTriptown));
        // The adapter uses separate layouts for the closed spinner and its dropdown rows, both
        // rendered in a bold asset font.
        this.spTriptown.setAdapter(
                new GenericSpinnerAdapter(
                        this,
                        R.layout.spinner_item_triptown,
                        R.layout.spinner_item_triptown_dropdown,
                        this.lstTripTowns,
                        Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf")
                )
        );
    }

    private void loadSearchNation() {
        LinearLayout linNation = (LinearLayout)findViewById(R.id.lytNation);
        // Existing children are removed first, so building the rows again does not duplicate them.
        linNation.removeAllViews();
        for(Nation nation : lstNation) {
            // Inflating with the parent but attachToRoot false lets the row be configured before
            // it is added explicitly below.
            RelativeLayout relNation = (RelativeLayout)getLayoutInflater().inflate(R.layout.linear_item_nation, linNation, false);
            // The row's layout params are replaced with full width and content height inside the
            // vertical list.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            relNation.setLayoutParams(lParams);
            // The image URL is App.URLSERVICES_IMAGES plus the nation's photo name; if loading
            // fails the warning icon is shown, and results are cached on disk.
            Glide.with(SearchActivity.this)
                    .load(App.URLSERVICES_IMAGES + nation.getPhoto())
                    .error(R.mipmap.ic_warning_nations)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(((ImageView)relNation.findViewById(R.id.iv1)));
            TextView tvNation =((TextView)relNation.findViewById(R.id.tv1));
            tvNation.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));
            tvNation.setText(nation.getName());
            // The Nation stored as the tag is what onClickListenerNation reads; all rows share
            // that single listener.
            relNation.setTag(nation);
            relNation.setOnClickListener(onClickListenerNation);
            linNation.addView(relNation);
        }
    }
    private void loadSearchDeals() {
        // The deals banner is a fixed remote image with the same fallback icon and disk caching as
        // the nation rows.
        Glide.with(SearchActivity.this)
                .load("http://assets.internationalchampionscup.com/uploads/photo/file/678/large_El_Clasico_169-1489160060.png")
                .error(R.mipmap.ic_warning_nations)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(((ImageView)findViewById(R.id.ivDeals)));
        findViewById(R.id.ivDeals).setOnClickListener(onClickListenerDeals);
    }
}
