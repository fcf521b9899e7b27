/*
 * Lets the user pick a home city in a Google Places autocomplete field and saves it through the
 * web service. The stored city is read from DMyCity when the screen is created. When a city is
 * stored, back and the toolbar arrow just close the screen. Otherwise leaving requires a picked
 * place, which TaskMyCity sends. The Done menu item sends the picked place even when a city is
 * stored. On success the task replaces the stored city, inserts the returned flagship, trip town
 * and journey, and finishes; on failure it shows a dialog and the screen stays open.
 */
package com.gardebex.prtripsland_android.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import co.lanrinia.googleplaceautocomplete.lib.CustomAutoCompleteTextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DFlagship;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DMyCity;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.MyCity;
import com.gardebex.prtripsland_android.web.Services;

public class MyCityActivity extends AppCompatActivity {

    /**
     * The stored city, or null when none has been saved. It decides whether leaving needs a save
     * first.
     */
    private MyCity myCity;
    /**
     * The save paths read its googlePlace. When googlePlace is null, no place has been picked and
     * the user is asked to select one.
     */
    private CustomAutoCompleteTextView customAutoCompleteTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_city);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My city");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Follows the same rule as onBackPressed: with a stored city the screen just
                // closes.
                if (myCity != null) {
                    finish();
                } else {
                    if (customAutoCompleteTextView.googlePlace != null) {
                        // The arguments are city, place id and description, in the order
                        // doInBackground reads them.
                        new TaskMyCity().execute(customAutoCompleteTextView.googlePlace.getCity(), customAutoCompleteTextView.googlePlace.getPlace_id(), customAutoCompleteTextView.googlePlace.getDescription());
                    } else {
                        showDialogNeutral("My City", "You need to select your city for the first time");

                    }
                }

            }
        });

        setStatusColorBar(R.color.bag_color);
        customAutoCompleteTextView = (CustomAutoCompleteTextView) findViewById(R.id.atv_city);
        customAutoCompleteTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        customAutoCompleteTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.tv2)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.tv1)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));

        myCity = new DMyCity(this).get();
        // DMyCity.get() gives an empty row (no id) when no city is stored: that counts as none.
        if (myCity.getIdMyCity() == null) myCity = null;
        if(myCity != null){
            // The field shows the formatted address of the city's flagship, looked up by its id.
            Flagship flagship = new DFlagship(this).get(myCity.getIdFlagship());
            customAutoCompleteTextView.setText(flagship.getFormattedAddress());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_city, menu);
        // Returning true makes the menu with the Done item appear.
        return true;
    }

    @Override
    public void onBackPressed() {

        // With a city already stored, back leaves without saving, even if a new place was picked.
        if (myCity != null) {
            finish();
            return;
        }

        if (customAutoCompleteTextView.googlePlace != null) {
            new TaskMyCity().execute(customAutoCompleteTextView.googlePlace.getCity(), customAutoCompleteTextView.googlePlace.getPlace_id(), customAutoCompleteTextView.googlePlace.getDescription());
        } else {
            showDialogNeutral("My City", "You need to select your city for the first time");

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool;
        int id = item.getItemId();

        // Unlike back, Done always sends the picked place, so it is the way to change a city that
        // is already stored.
        if (id == R.id.action_done) {

            if (customAutoCompleteTextView.googlePlace != null) {
                new TaskMyCity().execute(customAutoCompleteTextView.googlePlace.getCity(), customAutoCompleteTextView.googlePlace.getPlace_id(), customAutoCompleteTextView.googlePlace.getDescription());
            } else {
                showDialogNeutral("My City", "You need to select your city for the first time");
            }
            bool = true;

        } else {
            bool = super.onOptionsItemSelected(item);
        }

        return bool;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusColorBar(int idColor) {
        // The status bar colour can only be set from Lollipop on. Older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(idColor));
        }
    }

    private void showDialogNeutral(String title, String message) {
        // Uses the app's own AlertDialog in its neutral type, not the platform dialog.
        AlertDialog alertDialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, title, message);
        alertDialog.show();
    }

    private class TaskMyCity extends AsyncTask<Object, Void, Object> {

        ProgressDialog progressDialog;
        /**
         * This is the task's own field and shadows the activity's myCity. Saving does not update
         * the activity field, because the screen finishes instead.
         */
        MyCity myCity = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MyCityActivity.this);
            progressDialog.setMessage("Save My City...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // The parameters are read by position, so every execute call must pass city, place id
            // and description in this order.
            String city, idGoogle, formatedDirection;
            city = (String) objects[0];
            idGoogle = (String) objects[1];
            formatedDirection = (String) objects[2];

            // Any failure is only printed. myCity then stays null and onPostExecute reports that
            // the city was not saved.
            try {
                // A network call made with the locally stored user. Its result is the saved city
                // together with its flagship, trip town and journey.
                myCity = new Services(MyCityActivity.this).myCity(new DGardeBexUser(MyCityActivity.this).get(), city, idGoogle, formatedDirection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return myCity;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Dismissed before the result is checked, so the dialog closes on both success and
            // failure.
            progressDialog.dismiss();

            if (o != null) {
                MyCity myCity = (MyCity) o;
                // Clears the stored city rows first, passing a blank MyCity, so the new city is
                // inserted in their place.
                new DMyCity(MyCityActivity.this).clean(new MyCity());
                new DMyCity(MyCityActivity.this).update(myCity, Action.Insert);
                // Stores the flagship, trip town and journey carried in the response. Other
                // screens, such as the map, read these tables.
                new DFlagship(MyCityActivity.this).update(myCity.getFlagship(), Action.Insert);
                new DTriptown(MyCityActivity.this).update(myCity.getTripTown(), Action.Insert);
                new DJourney(MyCityActivity.this).update(myCity.getJourney(), Action.Insert);
                finish();
            } else {
                // On failure the user is told the city was not saved and stays on this screen.
                showDialogNeutral("My City", "Register Error");
            }


        }
    }

}
