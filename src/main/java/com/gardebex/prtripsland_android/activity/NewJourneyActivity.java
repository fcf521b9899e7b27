/*
 * Creates a new journey, or edits the one passed in the "journey" extra, by collecting destination
 * cities from a place autocomplete field. Triptowns already stored for the journey and cities
 * added in this session share one destination list, but only stored triptowns offer the add-friend
 * action. The done action chooses a path: JourneyRegister when the journey has no stored
 * triptowns, otherwise JourneyUpdate, and only if the name changed or cities were added. Each task
 * calls the server on a worker thread, replaces local journey, triptown and flagship rows with the
 * reply, and closes the screen on success. JourneyDelete removes the journey on the server and
 * then locally.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lanrinia.googleplaceautocomplete.lib.CustomAutoCompleteTextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DFlagship;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.City;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class NewJourneyActivity extends AppCompatActivity {

    private CustomAutoCompleteTextView customAutoCompleteTextView;
    private ImageView ivAdd;
    private EditText nameJourney;
    /**
     * Null when the screen opens without a "journey" extra, that is, when a journey is being
     * created.
     */
    private Journey journey;

    /**
     * Stored triptowns for the journey, read in onCreate; lstTripTowns decides the register or
     * update path and fills the top of the destination list.
     */
    private List<TripTown> lstTripTownsLoad = new ArrayList<>();
    private List<TripTown> lstTripTowns = new ArrayList<>();
    /**
     * Cities added in this session and not yet sent; both register and update send this list.
     */
    private List<City> lstCityTriptown = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_journey);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Create Journey");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Utils utils = new Utils(this);
        utils.setStatusColorBar(R.color.flag_color);

        initComponent();
        // Two separate reads give two separate lists from the same journey id.
        if (getIntent().getExtras() != null) {
            journey = (Journey) getIntent().getExtras().getSerializable("journey");
            lstTripTowns = new DTriptown(this).listFromJourney(journey.getIdJourney());
            lstTripTownsLoad = new DTriptown(this).listFromJourney(journey.getIdJourney());
        }
        // The name is filled before the destination list is drawn; neither depends on the other.
        loadJourney();
        loadTripTown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_journey, menu);
        // The first menu item is shown only when the journey already has stored triptowns.
        if (lstTripTowns == null || lstTripTowns.isEmpty()) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_done) {
            // No stored triptowns means a new journey: at least one added city and a non-blank
            // name are required. The blank check trims, but the untrimmed text is what gets sent.
            if (lstTripTowns == null || lstTripTowns.isEmpty()) {
                if (lstCityTriptown == null || lstCityTriptown.isEmpty()) {
                    showDialogNeutral("Register Journey", "You need select a destination");
                    return false;
                }
                if (nameJourney.getText().toString().trim().isEmpty()) {
                    showDialogNeutral("Register Journey", "You need a journey name");
                    return false;
                }

                new JourneyRegister().execute(nameJourney.getText().toString(), lstCityTriptown);
            } else {
                // A rename is detected ignoring case. For example, changing "Lima" to "lima" with
                // no new cities starts no task, but the action still returns true and the screen
                // stays open.
                if (!journey.getName().equalsIgnoreCase(nameJourney.getText().toString()) || !lstCityTriptown.isEmpty()) {
                    new JourneyUpdate().execute(journey.getIdJourney(), nameJourney.getText().toString(), lstCityTriptown);
                }
            }
            return true;
        }
        if (id == R.id.action_delete) {
            // The delete item does not return here, so it continues to the superclass handler
            // after starting the task.
            new JourneyDelete().execute(journey.getIdJourney());
        }

        return super.onOptionsItemSelected(item);
    }

    private void initComponent() {
        customAutoCompleteTextView = (CustomAutoCompleteTextView) findViewById(R.id.atv_city);
        nameJourney = (EditText) findViewById(R.id.etName);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        // onClickListenerAddTriptown is a field initializer, so it is already set when onCreate
        // reaches this line.
        ivAdd.setOnClickListener(onClickListenerAddTriptown);

        customAutoCompleteTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        nameJourney.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.tv1)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.tv2)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.tv3)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.tv4)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.tv5)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
    }

    private void loadJourney() {
        if (journey != null) {
            nameJourney.setText(journey.getName());
        }
    }

    private void loadTripTown() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lytDestination);
        // Rebuilt from scratch on every call; the add-city listener calls this again after each
        // addition.
        linearLayout.removeAllViews();
        for (TripTown tripTown : lstTripTowns) {
            RelativeLayout mLinearItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.linear_item_destination, linearLayout, false);
            mLinearItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView tv1 = (TextView) mLinearItem.findViewById(R.id.tv1);
            tv1.setText(tripTown.getName());
            tv1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
            ImageView ivAddFriend = (ImageView) mLinearItem.findViewById(R.id.ivAddFriend);
            // Only stored triptown rows carry a tag; onClickListenerAddFriend checks for it.
            ivAddFriend.setTag(tripTown);
            ivAddFriend.setOnClickListener(onClickListenerAddFriend);

            linearLayout.addView(mLinearItem);
        }
        for (City city : lstCityTriptown) {
            RelativeLayout mLinearItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.linear_item_destination, linearLayout, false);
            mLinearItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView tv1 = (TextView) mLinearItem.findViewById(R.id.tv1);
            tv1.setText(city.getName());
            tv1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
            ImageView ivAddFriend = (ImageView) mLinearItem.findViewById(R.id.ivAddFriend);
            // Cities not yet sent have no triptown to add friends to, so their button is hidden.
            ivAddFriend.setVisibility(View.GONE);

            linearLayout.addView(mLinearItem);
        }
        // Hides the empty-state view only when there are stored triptowns; the add-city listener
        // hides it when a city is added.
        if (!lstTripTowns.isEmpty()) {
            findViewById(R.id.lytEmpty).setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onClickListenerAddFriend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows without a TripTown tag are ignored.
            if (v.getTag() instanceof TripTown) {
                TripTown tripTown = (TripTown) v.getTag();
                Intent intent = new Intent(NewJourneyActivity.this, TripBuddyActivity.class);
                intent.putExtra("triptown", tripTown);
                startActivity(intent);
            }
        }
    };
    private View.OnClickListener onClickListenerAddTriptown = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A place must have been picked from the suggestions and the field must not be empty.
            if (customAutoCompleteTextView.googlePlace == null || customAutoCompleteTextView.getText().toString().isEmpty()) {
                NewJourneyActivity.this.showDialogNeutral("Triptowns", "Place a valid triptown");
                return;
            }

            City tripCity = new City();
            tripCity.setPlaceId(customAutoCompleteTextView.googlePlace.getPlace_id());
            tripCity.setName(customAutoCompleteTextView.googlePlace.getCity());
            tripCity.setFormattedAddress(customAutoCompleteTextView.googlePlace.getDescription());
            // There is no duplicate check, so picking the same place twice adds it twice.
            lstCityTriptown.add(tripCity);

            loadTripTown();
            // The field is cleared so the next city can be typed.
            customAutoCompleteTextView.setText("");
            findViewById(R.id.lytEmpty).setVisibility(View.GONE);
        }
    };

    /**
     * Takes the journey id; the local row is deleted only after the server reports success.
     */
    private class JourneyDelete extends AsyncTask<Object, Object, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(NewJourneyActivity.this);
            progressDialog.setMessage("Deleting Journey...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            Long idJourney = (Long) params[0];
            GardeBexUser gardeBexUser = new DGardeBexUser(NewJourneyActivity.this).get();
            Services services = new Services(NewJourneyActivity.this);
            return services.journeyDelete(gardeBexUser, idJourney);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if (aBoolean) {
                DJourney dJourney = new DJourney(NewJourneyActivity.this);
                // Uses the journey field rather than the task parameter; both come from the same
                // journey.
                dJourney.delete(journey.getIdJourney());
                finish();
            } else {
                // On failure the screen and the local journey row stay as they were.
                showDialogNeutral("Journey", "Register Error");
            }
        }
    }

    /**
     * Parameters, in order, are the journey id, the new name and the list of added cities.
     */
    private class JourneyUpdate extends AsyncTask<Object, Object, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(NewJourneyActivity.this);
            progressDialog.setMessage("Updating Journey...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            Long idJourney = (Long) params[0];
            String nameJourney = (String) params[1];
            List<City> lstCity = (List<City>) params[2];
            GardeBexUser gardeBexUser = new DGardeBexUser(NewJourneyActivity.this).get();
            Services services = new Services(NewJourneyActivity.this);
            Journey journeyUpdate = services.journeyUpdate(gardeBexUser, idJourney, nameJourney);
            // A null reply or an id of 0 fails the task before any city is sent.
            if (journeyUpdate != null && journeyUpdate.getIdJourney() != 0) {
                DJourney dJourney = new DJourney(NewJourneyActivity.this);
                // The stored row is deleted and then inserted from the server reply, so it matches
                // what the server returned.
                dJourney.delete(journeyUpdate.getIdJourney());
                dJourney.update(journeyUpdate, Action.Insert);
            } else return false;
            if (lstCity != null) {
                for (City city : lstCity) {
                    // One server call per city, in list order. The first missing reply, or one
                    // lacking journeys, triptowns or flagships, ends the loop with false. Rows
                    // saved for earlier cities stay written.
                    LastUpdate lastUpdate = new Services(NewJourneyActivity.this).journeyCityUpdate(gardeBexUser, idJourney, city);
                    if (lastUpdate == null || lastUpdate.getJourneys() == null || lastUpdate.getJourneys().isEmpty()) return false;
                    else {
                        DJourney dJourney = new DJourney(NewJourneyActivity.this);
                        // Every successful city reply replaces the journey rows again, so the last
                        // reply wins.
                        dJourney.delete(idJourney);
                        dJourney.update(lastUpdate.getJourneys(), Action.Insert);
                        if (lastUpdate.getTriptowns() == null || lastUpdate.getTriptowns().isEmpty()) return false;
                        else {
                            DTriptown dTriptown = new DTriptown(NewJourneyActivity.this);
                            dTriptown.update(lastUpdate.getTriptowns(), Action.Insert);
                            if (lastUpdate.getFlagships() != null && !lastUpdate.getFlagships().isEmpty()) {
                                DFlagship dFlagship = new DFlagship(NewJourneyActivity.this);
                                dFlagship.update(lastUpdate.getFlagships(), Action.Insert);
                            } else return false;
                        }
                    }
                }
            }
            // A stored rename with an empty city list counts as success.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            // On success the screen closes. On failure it stays open with its input.
            if (aBoolean) finish();
            else {
                showDialogNeutral("Journey", "Register Error");
            }
        }
    }

    /**
     * Parameters are the journey name and the list of added cities, sent together in one server
     * call.
     */
    private class JourneyRegister extends AsyncTask<Object, Object, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(NewJourneyActivity.this);
            progressDialog.setMessage("Save Journey...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            String nameJourney = (String) params[0];
            List<City> lstCities = (List<City>) params[1];
            GardeBexUser gardeBexUser = new DGardeBexUser(NewJourneyActivity.this).get();
            Services services = new Services(NewJourneyActivity.this);
            LastUpdate lastUpdate = services.journey(gardeBexUser, nameJourney, lstCities);
            // The reply must hold journeys, triptowns and flagships, checked in that order. Rows
            // saved before a failed check stay stored even though the task reports an error.
            if (lastUpdate == null) return false;
            else {
                if (lastUpdate.getJourneys() == null || lastUpdate.getJourneys().isEmpty()) return false;
                else {
                    DJourney dJourney = new DJourney(NewJourneyActivity.this);
                    // Journeys are stored before triptowns are checked, so a reply with journeys
                    // but no triptowns leaves the new journey saved locally.
                    dJourney.update(lastUpdate.getJourneys(), Action.Insert);
                    if (lastUpdate.getTriptowns() == null || lastUpdate.getTriptowns().isEmpty()) return false;
                    else {
                        DTriptown dTriptown = new DTriptown(NewJourneyActivity.this);
                        dTriptown.update(lastUpdate.getTriptowns(), Action.Insert);
                        if (lastUpdate.getFlagships() != null && !lastUpdate.getFlagships().isEmpty()) {
                            DFlagship dFlagship = new DFlagship(NewJourneyActivity.this);
                            dFlagship.update(lastUpdate.getFlagships(), Action.Insert);
                        } else return false;
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            // On success the screen closes. On failure the added cities stay in the list so the
            // user can retry.
            if (aBoolean) finish();
            else {
                showDialogNeutral("Journey", "Register Error");
            }
        }
    }

    /**
     * Shared by validation failures and task errors; it shows a neutral alert with the given title
     * and message.
     */
    private void showDialogNeutral(String titulo, String mensaje) {
        AlertDialog alertDialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, titulo, mensaje);
        alertDialog.show();
    }

}
