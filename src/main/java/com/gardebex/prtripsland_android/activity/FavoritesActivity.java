/*
 * Lets the user browse the silver and golden flags of each triptown in the journey passed as the
 * "journey" extra, switching between the two lists with a pair of tab buttons. onCreate loads the
 * journey's triptowns into a spinner and wires the views. loadListViewFlag fills the lists on each
 * onResume and again whenever a spinner item is selected. changeList decides which list, tab look
 * and empty notice are visible, and showingGold carries that choice between calls. The add icon
 * opens FlagshipActivity with the same journey.
 */
package com.gardebex.prtripsland_android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.FlagShipAdapter;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.data.base.DFlag;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends AppCompatActivity {
    private Spinner spTripTown;
    private ListView lvFlagSilver, lvFlagGold;
    private FlagShipAdapter adapterSilver, adapterGold;
    private List<Flag> lstFlagSilver = new ArrayList<>();
    private List<Flag> lstFlagGold = new ArrayList<>();
    /**
     * Triptowns of the current journey; empty when the extra holds no journey, which leaves the
     * spinner without a selection.
     */
    private List<TripTown> lstTripTowns = new ArrayList<>();
    private Button btnSilver, btnGold;
    private Journey journey;
    /**
     * True while the golden list is shown, false while the silver one is. The next tab click
     * passes this value to changeList, which then shows the other list.
     */
    private boolean showingGold = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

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

        // The intent must carry extras, since getExtras is dereferenced; a missing journey value
        // alone only yields no triptowns.
        journey = (Journey) getIntent().getExtras().getSerializable("journey");
        lstTripTowns = journey != null ? new DTriptown(this).listFromJourney(journey.getIdJourney()) : new ArrayList<TripTown>();

        // The spinner is set up before initComponent, but its selection callback and onResume both
        // run after onCreate returns, so the list views and buttons exist when they are used.
        loadSpinnerTriptown();
        initComponent();
    }

    private void initComponent() {
        ((TextView)findViewById(R.id.tv4)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        ((TextView)findViewById(R.id.tv5)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        lvFlagSilver = (ListView) findViewById(R.id.lvSilver);
        lvFlagGold = (ListView) findViewById(R.id.lvGold);
        btnSilver = (Button) findViewById(R.id.btnSilver);
        btnGold = (Button) findViewById(R.id.btnGold);

        btnSilver.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        btnGold.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        btnSilver.setOnClickListener(onClickListener);
        btnGold.setOnClickListener(onClickListener);

        findViewById(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FavoritesActivity.this, FlagshipActivity.class);
                intent.putExtra("journey", journey);
                startActivity(intent);
            }
        });
    }

    /**
     * Requires a prior loadListViewFlag call, which creates the adapters, and a selected triptown,
     * whose id is read without a null check.
     */
    public void notifyListViewFlag(){
        // The adapters hold these list objects, so they are refilled in place.
        lstFlagSilver.clear();
        lstFlagSilver.addAll(new DFlag(this).listFlagFromTriptown(((TripTown)spTripTown.getSelectedItem()).getIdTriptown(), "silver"));
        lstFlagGold.clear();
        lstFlagGold.addAll(new DFlag(this).listFlagFromTriptown(((TripTown)spTripTown.getSelectedItem()).getIdTriptown(), "golden"));
        adapterSilver.notifyDataSetChanged();
        adapterGold.notifyDataSetChanged();
    }

    /**
     * Unlike the overload taking a TripTown, this one always reads the spinner's selection and so
     * needs one.
     */
    public void loadListViewFlag(){
        lstFlagSilver = new DFlag(this).listFlagFromTriptown(((TripTown)spTripTown.getSelectedItem()).getIdTriptown(), "silver");
        lstFlagGold = new DFlag(this).listFlagFromTriptown(((TripTown)spTripTown.getSelectedItem()).getIdTriptown(), "golden");

        adapterSilver = new FlagShipAdapter(this, lstFlagSilver, (TripTown)spTripTown.getSelectedItem());
        adapterGold = new FlagShipAdapter(this, lstFlagGold, (TripTown)spTripTown.getSelectedItem());
        lvFlagSilver.setAdapter(adapterSilver);
        lvFlagGold.setAdapter(adapterGold);
        changeList(!showingGold);
    }

    private void loadSpinnerTriptown (){
        spTripTown = ((Spinner)findViewById(R.id.spTriptown));
        spTripTown.setAdapter(new GenericSpinnerAdapter(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown
                , lstTripTowns, Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf")));

        spTripTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The triptown comes from the selected row view's tag, not from the adapter item.
                loadListViewFlag((TripTown)view.getTag());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Both tab buttons share this listener, so a click on either switches to the other list,
     * whichever button was pressed.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeList(showingGold);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads both lists from the store each time the screen returns to the front, for example
        // after FlagshipActivity closes, and passes null when the spinner has no selection.
        loadListViewFlag(spTripTown.getSelectedItem() == null ? null : (TripTown)spTripTown.getSelectedItem());
    }

    public void loadListViewFlag(TripTown tripTown) {
        // A journey without triptowns leaves the spinner with no selection: both lists are empty.
        lstFlagSilver = tripTown != null ? new DFlag(this).listFlagFromTriptown(tripTown.getIdTriptown(), "silver") : new ArrayList<Flag>();
        lstFlagGold = tripTown != null ? new DFlag(this).listFlagFromTriptown(tripTown.getIdTriptown(), "golden") : new ArrayList<Flag>();

        // The adapters get the spinner's current selection, while the lists above come from the
        // argument.
        adapterSilver = new FlagShipAdapter(this, lstFlagSilver, (TripTown)spTripTown.getSelectedItem());
        adapterGold = new FlagShipAdapter(this, lstFlagGold, (TripTown)spTripTown.getSelectedItem());
        lvFlagSilver.setAdapter(adapterSilver);
        lvFlagGold.setAdapter(adapterGold);

        // Like the overload without arguments, this shows the list already on screen again.
        changeList(!showingGold);
    }

    // Shows the requested list and stores the opposite value so the next tab click toggles
    public void changeList(boolean isSilver) {
        // Example: with gold on screen showingGold is true; a tab click calls changeList(true),
        // silver becomes visible and showingGold turns false.
        this.showingGold = !isSilver;
        if(isSilver){
            lvFlagSilver.setVisibility(View.VISIBLE);
            lvFlagGold.setVisibility(View.GONE);

            Drawable imgTabOn = getResources().getDrawable(R.mipmap.ic_flag_tab);
            Drawable imgTabOff = getResources().getDrawable(R.mipmap.ic_flag_tab_off);

            btnSilver.setCompoundDrawablesWithIntrinsicBounds(null, imgTabOn, null, null);
            btnGold.setCompoundDrawablesWithIntrinsicBounds(null, imgTabOff, null, null);

            btnSilver.setTextColor(Color.WHITE);
            btnGold.setTextColor(Color.DKGRAY);

            // The empty notice follows only the list being shown, so it is checked again on every
            // switch.
            if(!lstFlagSilver.isEmpty()){
                findViewById(R.id.lytEmpty).setVisibility(View.GONE);
            }else{
                findViewById(R.id.lytEmpty).setVisibility(View.VISIBLE);
            }
        }else{
            lvFlagSilver.setVisibility(View.GONE);
            lvFlagGold.setVisibility(View.VISIBLE);

            Drawable imgTabOn = getResources().getDrawable(R.mipmap.ic_flag_tab);
            Drawable imgTabOff = getResources().getDrawable(R.mipmap.ic_flag_tab_off);

            btnSilver.setCompoundDrawablesWithIntrinsicBounds(null, imgTabOff, null, null);
            btnGold.setCompoundDrawablesWithIntrinsicBounds(null, imgTabOn, null, null);

            btnSilver.setTextColor(Color.DKGRAY);
            btnGold.setTextColor(Color.WHITE);

            if(!lstFlagGold.isEmpty()){
                findViewById(R.id.lytEmpty).setVisibility(View.GONE);
            }else{
                findViewById(R.id.lytEmpty).setVisibility(View.VISIBLE);
            }
        }
    }
}
