/*
 * Shares one triptown with either a single contact or a group. The user picks it through two
 * chained spinners: journey, then triptown. onCreate reads the target from the intent extras and
 * fills the journey spinner, whose listener reloads the triptown spinner for each journey. The
 * chosen triptown is kept in a field, which the done menu item checks before running TaskRequest.
 * TaskRequest calls Services, posts a local outbox message to the conversation and closes the
 * screen.
 */
package com.beltabex.mobicomkit.uiwidgets.gardebex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.beltabex.mobicomkit.api.account.user.MobiComUserPreference;
import com.beltabex.mobicomkit.api.conversation.Message;
import com.beltabex.mobicomkit.api.conversation.MobiComConversationService;
import com.beltabex.mobicomkit.uiwidgets.R;
import com.beltabex.mobicommons.people.channel.Channel;
import com.beltabex.mobicommons.people.contact.Contact;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class RequestTriptownActivity extends AppCompatActivity {
    private List<Journey> lstJourney = new ArrayList<>();
    private Spinner spJourney, spTriptown;
    private List<TripTown> lstTripTowns = new ArrayList<>();
    /**
     * This is the current triptown choice and stays null until a tagged triptown row is selected.
     * onOptionsItemSelected and TaskRequest both read it.
     */
    private TripTown tripTown = null;

    /**
     * Only one of these is set in onCreate. TaskRequest branches on whether contact is non-null.
     */
    private Channel channel;
    private Contact contact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_triptown);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Share TripTown");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The extras bundle must exist. A "friend" extra wins, and only without it is "group"
        // read.
        if(getIntent().getExtras().getSerializable("friend") != null){
            contact = (Contact) getIntent().getExtras().getSerializable("friend");
        }else{
            channel = (Channel) getIntent().getExtras().getSerializable("group");
        }
        // Placing journeyMyCity first makes it the initial selection, so its triptowns load as
        // soon as the spinner lays out.
        lstJourney.add(new DJourney(this).journeyMyCity());
        lstJourney.addAll(new DJourney(this).listJourney());

        spJourney = (Spinner) findViewById(R.id.spJourney);
        spTriptown = (Spinner) findViewById(R.id.spTriptown);

        // The triptown listener takes its item from view.getTag(), so the adapter must tag each
        // row view with its item.
        spJourney.setAdapter(new GenericSpinnerAdapter(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstJourney));
        spJourney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The journey comes from the adapter position, while the triptown comes from the
                // row view tag.
                Journey journey = (Journey) adapterView.getItemAtPosition(i);
                // Selecting a journey reloads its triptowns and replaces the triptown adapter and
                // listener; a triptown chosen in another journey is dropped.
                tripTown = null;
                lstTripTowns = new DTriptown(RequestTriptownActivity.this).listFromJourney(journey.getIdJourney());
                spTriptown.setAdapter(new GenericSpinnerAdapter(RequestTriptownActivity.this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstTripTowns));
                spTriptown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // A selection without a tagged row view is ignored, so tripTown stays null
                        // after a journey change until a real row is picked.
                        if(view == null || view.getTag() == null){
                            return;
                        }
                        tripTown = (TripTown) view.getTag();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_city, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_done) {
            // Only null is checked here. Unlike the note screen, there is no id check before
            // sending.
            if (tripTown == null) {
                Toast.makeText(RequestTriptownActivity.this, "Choose a TripTown", Toast.LENGTH_SHORT).show();
            } else {
                // A fresh task is needed for every send because an AsyncTask runs once.
                new TaskRequest().execute();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable progress dialog, performs the service request and the message send
     * off the UI thread, then dismisses the dialog and finishes. The result is always true and is
     * unused.
     */
    private class TaskRequest extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(RequestTriptownActivity.this);
            progressDialog.setMessage("Send TripTown...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            GardeBexUser user = new DGardeBexUser(RequestTriptownActivity.this).get();
            Services ws = new Services(RequestTriptownActivity.this);
            // The contact user id or the channel's client group id is parsed to long. A
            // non-numeric string throws NumberFormatException before any message is sent.
            if(contact != null){
                ws.request(user, Long.parseLong(contact.getUserId()), "triptown", tripTown.getIdTriptown());
            }else{
                ws.requestGroup(user, Long.parseLong(channel.getClientGroupId()), "triptown", tripTown.getIdTriptown());
            }

            MobiComUserPreference userPreferences = MobiComUserPreference.getInstance(RequestTriptownActivity.this);
            Message message = new Message();
            // The recipient mirrors the request: the contact id for recipient and contact ids, or
            // the channel key as group id.
            if(contact != null){
                message.setTo(contact.getUserId());
                message.setContactIds(contact.getUserId());
            }else{
                message.setGroupId(channel.getKey());
            }
            message.setRead(true);
            message.setStoreOnDevice(true);
            // The timestamp is the device clock plus the stored device time offset.
            message.setCreatedAtTime(System.currentTimeMillis() + userPreferences.getDeviceTimeOffset());
            message.setSendToDevice(false);
            // The name comes from a second user lookup. A user X sharing triptown Y produces "X
            // has shared a TripTown Y".
            message.setMessage(new DGardeBexUser(RequestTriptownActivity.this).get().getName() + " has shared a TripTown " + tripTown.getName());
            message.setType(Message.MessageType.MT_OUTBOX.getValue());
            message.setDeviceKeyString(userPreferences.getDeviceKeyString());
            message.setSource(Message.Source.MT_MOBILE_APP.getValue());
            message.setContentType((short) 10);
            new MobiComConversationService(RequestTriptownActivity.this).sendMessage(message);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Finishing after dismissal returns to the screen that opened the share dialog.
            progressDialog.dismiss();

            finish();
        }
    }
}
