/*
 * Shares one of the user's notes with either a single contact or a group. The user picks it
 * through three chained spinners: journey, then triptown, then note. onCreate reads the target
 * from the intent extras and fills the journey spinner. The journey listener rebuilds the triptown
 * spinner, and the triptown listener rebuilds the note spinner. The chosen triptown and note are
 * kept in fields, and the done menu item checks the note before running TaskRequest. TaskRequest
 * calls Services, posts a local outbox message to the conversation and closes the screen.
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
import com.gardebex.prtripsland_android.data.base.DNote;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class RequestNoteActivity extends AppCompatActivity {
    /**
     * The journeyMyCity entry is added before the listed journeys, so it sits at position 0.
     */
    private List<Journey> lstJourney = new ArrayList<>();
    private Spinner spJourney, spTriptown, spNote;
    private List<TripTown> lstTripTowns = new ArrayList<>();
    private List<Note> lstNote = new ArrayList<>();
    /**
     * tripTown and note hold the current spinner choices. onOptionsItemSelected and TaskRequest
     * read note, so it must be cleared whenever the spinners above it change.
     */
    private TripTown tripTown = null;
    private Note note = null;

    /**
     * Only one of these is set in onCreate. TaskRequest sends to the contact when it is non-null
     * and to the channel otherwise.
     */
    private Channel channel;
    private Contact contact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_note);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Share Note");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The extras bundle must be present. A "friend" extra takes precedence, and the "group"
        // extra is read only when it is absent.
        if(getIntent().getExtras().getSerializable("friend") != null){
            contact = (Contact) getIntent().getExtras().getSerializable("friend");
        }else{
            channel = (Channel) getIntent().getExtras().getSerializable("group");
        }
        // Position 0 is the initial spinner selection, so the first onItemSelected call loads this
        // entry's triptowns without any user action.
        lstJourney.add(new DJourney(this).journeyMyCity());
        lstJourney.addAll(new DJourney(this).listJourney());

        spJourney = (Spinner) findViewById(R.id.spJourney);
        spTriptown = (Spinner) findViewById(R.id.spTriptown);
        spNote = (Spinner) findViewById(R.id.spNote);

        // The nested listeners read their items from view.getTag(), so they depend on this adapter
        // tagging each row view with its item.
        spJourney.setAdapter(new GenericSpinnerAdapter(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstJourney));
        spJourney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The journey is taken from the adapter position rather than the row tag, so a
                // missing row view does not stop the triptowns from reloading.
                Journey journey = (Journey) adapterView.getItemAtPosition(i);
                // Each journey selection reloads its triptowns and replaces the triptown adapter
                // and listener, and drops a note chosen in another journey. The note spinner is
                // rebuilt only by the triptown listener below.
                note = null;
                lstTripTowns = new DTriptown(RequestNoteActivity.this).listFromJourney(journey.getIdJourney());
                spTriptown.setAdapter(new GenericSpinnerAdapter(RequestNoteActivity.this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstTripTowns));
                spTriptown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Without a tagged row view, the method returns before the note spinner is
                        // rebuilt, so tripTown and the note spinner keep their earlier contents.
                        if(view == null || view.getTag() == null){
                            return;
                        }
                        tripTown = (TripTown) view.getTag();

                        // This clears a note taken from the previous triptown, so done cannot send
                        // it. note is set again only when the rebuilt note spinner reports a
                        // tagged row.
                        note = null;
                        lstNote = new DNote(RequestNoteActivity.this).list(tripTown.getIdTriptown());
                        spNote.setAdapter(new GenericSpinnerAdapter(RequestNoteActivity.this, R.layout.spinner_item_note, R.layout.spinner_item_note_dropdown, lstNote));
                        spNote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // An untagged row leaves note null, and done then shows "Choose a
                                // Note".
                                if(view != null && view.getTag() != null){
                                    note = (Note) view.getTag();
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
            // A note whose getId() is 0 counts as no selection and gets the same toast as a null
            // note. The request itself sends getIdNote(), not getId().
            if (note != null && note.getId() != 0) {
                // A new task is created for each tap because an AsyncTask instance can run only
                // once.
                new TaskRequest().execute();
            }else{
                Toast.makeText(this, "Choose a Note", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog on the UI thread, runs the service call and the message send in the
     * background, then dismisses the dialog and finishes. The Boolean result is always true and is
     * not inspected.
     */
    private class TaskRequest extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(RequestNoteActivity.this);
            progressDialog.setMessage("Send Note...");
            // A non-cancelable dialog blocks the screen, so done cannot be tapped again while the
            // request is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            GardeBexUser user = new DGardeBexUser(RequestNoteActivity.this).get();

            Services ws = new Services(RequestNoteActivity.this);
            if(contact != null){
                // The contact's user id and the channel's client group id are strings parsed to
                // long. A non-numeric value throws NumberFormatException here, before any message
                // is built.
                ws.request(user, Long.parseLong(contact.getUserId()), "note", note.getIdNote());
            }else{
                ws.requestGroup(user, Long.parseLong(channel.getClientGroupId()), "note", note.getIdNote());
            }
            MobiComUserPreference userPreferences = MobiComUserPreference.getInstance(RequestNoteActivity.this);
            Message message = new Message();
            // The message is addressed the same way as the request: the contact's user id as
            // recipient and contact ids, or the channel key as group id.
            if(contact != null){
                message.setTo(contact.getUserId());
                message.setContactIds(contact.getUserId());
            }else{
                message.setGroupId(channel.getKey());
            }
            message.setRead(true);
            message.setStoreOnDevice(true);
            // The creation time is the device clock shifted by the stored device time offset.
            message.setCreatedAtTime(System.currentTimeMillis() + userPreferences.getDeviceTimeOffset());
            message.setSendToDevice(false);
            // The user is loaded again for the name. A user named X sharing a note titled Y
            // produces "X has shared a Note Y".
            message.setMessage(new DGardeBexUser(RequestNoteActivity.this).get().getName() + " has shared a Note " + note.getTitle());
            message.setType(Message.MessageType.MT_OUTBOX.getValue());
            message.setDeviceKeyString(userPreferences.getDeviceKeyString());
            message.setSource(Message.Source.MT_MOBILE_APP.getValue());
            message.setContentType((short) 10);
            new MobiComConversationService(RequestNoteActivity.this).sendMessage(message);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Dismissing the dialog before finish() releases it while the activity's window is
            // still attached.
            progressDialog.dismiss();

            finish();
        }
    }
}
