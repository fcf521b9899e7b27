/*
 * Lets the user pick a journey, then one of its trip towns, then one of that town's activities,
 * through three chained spinners, and shares the chosen activity with the contact or group passed
 * in the intent. Each spinner's selection listener rebuilds the next spinner's list and adapter,
 * while the fields tripTown and activity hold the current choice. The done menu item starts
 * TaskRequest, which on a background thread records the request through Services, posts a chat
 * message announcing it, and then closes the screen.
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
import com.gardebex.prtripsland_android.data.base.DActivity;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class RequestActivityActivity extends AppCompatActivity {

    private Spinner spJourney, spTriptown, spActivity;
    private List<Journey> lstJourney = new ArrayList<>();
    private List<TripTown> lstTripTowns = new ArrayList<>();
    private List<Activity> lstActivity = new ArrayList<>();
    /**
     * Current selections; activity is reset to null on each journey or trip town selection and set
     * again only by the activity spinner's listener.
     */
    private TripTown tripTown = null;
    private Activity activity = null;
    /**
     * onCreate sets contact from the friend extra or else channel from the group extra;
     * TaskRequest picks its target by testing contact for null.
     */
    private Contact contact;
    private Channel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Share Activity");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The friend extra takes precedence, and the group extra is read only when there is no
        // friend; the intent must carry extras or getExtras() returns null here.
        if (getIntent().getExtras().getSerializable("friend")  != null ){
            contact = (Contact)getIntent().getExtras().getSerializable("friend");
        } else{
            channel = (Channel) getIntent().getExtras().getSerializable("group");
        }

        // The journeyMyCity entry is added first, so it sits at position 0 and is the spinner's
        // initial selection.
        lstJourney.add(new DJourney(this).journeyMyCity());
        lstJourney.addAll(new DJourney(this).listJourney());
        spJourney = (Spinner)findViewById(R.id.spJourney);
        spTriptown = (Spinner)findViewById(R.id.spTriptown);
        spActivity = (Spinner)findViewById(R.id.spActivity);

        // Rows are filled from Journey fields named like the view ids in the triptown item
        // layouts, and each row is tagged with its Journey.
        spJourney.setAdapter(new GenericSpinnerAdapter(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstJourney));

        spJourney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The journey is read by position: the row view is null when the selection is
                // restored before layout.
                Journey journey = (Journey)adapterView.getItemAtPosition(i);
                // An activity chosen in another journey is dropped.
                activity = null;
                // Each journey selection replaces the trip town list and adapter and installs a
                // fresh listener, so the town spinner shows the towns of the current journey.
                lstTripTowns = new DTriptown(RequestActivityActivity.this).listFromJourney(journey.getIdJourney());
                spTriptown.setAdapter(new GenericSpinnerAdapter(RequestActivityActivity.this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstTripTowns));
                spTriptown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The town is read from the row tag set by GenericSpinnerAdapter; when the
                        // view is null or untagged, the previous town and activity list stay in
                        // place.
                        if(view != null && view.getTag() != null) {
                            tripTown = (TripTown) view.getTag();
                            activity = null;
                            // Loads the chosen town's activities and swaps in a new adapter and
                            // listener, following the same pattern as the journey level.
                            lstActivity = new DActivity(RequestActivityActivity.this).list(tripTown.getIdTriptown());
                            spActivity.setAdapter(new GenericSpinnerAdapter(RequestActivityActivity.this, R.layout.spinner_item_note, R.layout.spinner_item_note_dropdown, lstActivity));
                            spActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if(view != null && view.getTag() != null) {
                                        // This is the only place activity gets a non-null value,
                                        // again taken from the row tag.
                                        activity = (com.gardebex.prtripsland_android.entity.base.Activity) view.getTag();
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                        }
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_city, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_done) {
            // The request is sent only when an activity is selected and its getId() is not 0.
            // Otherwise the user is prompted to choose.
            if(activity != null && activity.getId() != 0){
                // execute runs onPreExecute on the main thread, doInBackground on a worker thread,
                // then onPostExecute back on the main thread.
                TaskRequest taskRequest = new TaskRequest();
                taskRequest.execute();
            } else {
                Toast.makeText(this, "Choose a Activity", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class TaskRequest extends AsyncTask<Void, Void, Boolean> {

        /**
         * Not cancelable, so the user cannot dismiss it with back; it stays until onPostExecute
         * dismisses it.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(RequestActivityActivity.this);
            progressDialog.setMessage("Send Booking...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The stored local user is the requester. The target is the contact's user id or, for
            // a group, its client group id, both parsed as long, so a non-numeric id throws
            // NumberFormatException.
            GardeBexUser gardeBexUser = new DGardeBexUser(RequestActivityActivity.this).get();
            Services service = new Services(RequestActivityActivity.this);
            if(contact != null) {
                service.request(gardeBexUser, Long.parseLong(contact.getUserId()), "activity", activity.getIdActivity());
            } else{
                service.requestGroup(gardeBexUser, Long.parseLong(channel.getClientGroupId()), "activity", activity.getIdActivity());
            }


            MobiComUserPreference userPreferences = MobiComUserPreference.getInstance(RequestActivityActivity.this);
            // A local outbox message is built for the same target: a contact is addressed by user
            // id in both the to and contact-id fields, a group by its channel key.
            Message message = new Message();
            if(contact != null){
                message.setTo(contact.getUserId());
                message.setContactIds(contact.getUserId());
            } else {
                message.setGroupId(channel.getKey());
            }
            message.setRead(true);
            message.setStoreOnDevice(true);

            // The timestamp is the local clock plus the device time offset kept in the user
            // preferences.
            message.setCreatedAtTime(System.currentTimeMillis() + userPreferences.getDeviceTimeOffset());
            message.setSendToDevice(false);
            // The text joins the user's name with the activity title; the user record is loaded
            // again here instead of reusing gardeBexUser.
            message.setMessage(new DGardeBexUser(RequestActivityActivity.this).get().getName() + " has shared a Activity "  + activity.getTitle());
            message.setType(Message.MessageType.MT_OUTBOX.getValue());
            message.setDeviceKeyString(userPreferences.getDeviceKeyString());
            message.setSource(Message.Source.MT_MOBILE_APP.getValue());
            message.setContentType((short) 10);

            MobiComConversationService conversationService = new MobiComConversationService(RequestActivityActivity.this);
            conversationService.sendMessage(message);
            // Every path that returns yields true, and onPostExecute does not read the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The screen is closed once the request and the message calls have returned, whatever
            // their outcome.
            progressDialog.dismiss();
            RequestActivityActivity.this.finish();
        }
    }
}
