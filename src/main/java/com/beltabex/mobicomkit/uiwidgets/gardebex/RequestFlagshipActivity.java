/*
 * Lets the user pick a flagship through three chained spinners (journey, then triptown, then
 * flagship) and share it with the contact or group passed in the launching intent. onCreate fills
 * the journey spinner. Each journey selection rebuilds the triptown spinner, and each tagged
 * triptown selection rebuilds the flagship spinner. The chosen flagship is kept in a field. The
 * Done menu item starts TaskRequest, which sends the request to the web service, posts a chat
 * message describing the share and closes the activity. Whichever of contact or channel onCreate
 * assigned decides the target of both the service call and the message.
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
import com.gardebex.prtripsland_android.data.base.DFlagship;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class RequestFlagshipActivity extends AppCompatActivity {

    /**
     * Backs the journey adapter: the "my city" entry first, then the stored journeys. The triptown
     * and flagship lists are replaced, not cleared, on each upstream selection, so each new
     * adapter gets its own list.
     */
    private List<Journey> lstJourney = new ArrayList<Journey>();
    private List<TripTown> lstTripTowns = new ArrayList<TripTown>();
    private List<Flagship> lstFlagship = new ArrayList<Flagship>();

    private Spinner spJourney;
    private Spinner spTriptown;
    private Spinner spFlagShip;

    /**
     * onCreate assigns only one of these: contact when the intent carries a "friend" extra,
     * otherwise channel from the "group" extra. TaskRequest tests contact first and falls back to
     * channel.
     */
    private Contact contact;
    private Channel channel;

    /**
     * Current selections; a null flagship makes Done show a toast instead of sending.
     */
    private TripTown tripTown = null;
    private Flagship flagship = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_flagship);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Share FlagShip");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The launching intent must carry extras, because getExtras() is dereferenced without a
        // check.
        if(this.getIntent().getExtras().getSerializable("friend") != null){
            this.contact = (Contact) this.getIntent().getExtras().getSerializable("friend");
        } else {
            this.channel = (Channel) this.getIntent().getExtras().getSerializable("group");
        }

        // Adding journeyMyCity first puts it at position 0. That is the row a Spinner selects by
        // default once its adapter is set, so the triptown chain runs for it on start.
        this.lstJourney.add(new DJourney(this).journeyMyCity());
        this.lstJourney.addAll(new DJourney(this).listJourney());

        /**
         * Definition des spinner
         */

        this.spJourney = (Spinner) this.findViewById(R.id.spJourney);
        this.spTriptown = (Spinner) this.findViewById(R.id.spTriptown);
        this.spFlagShip = (Spinner) this.findViewById(R.id.spFlagship);

        // The nested listeners cast the selected row view's tag to the item type, so the adapter's
        // rows must carry their item as the view tag.
        this.spJourney.setAdapter(new GenericSpinnerAdapter<Journey>(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, this.lstJourney));
        this.spJourney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected Journey is read by position, not from the row view, which is null
                // when the selection is restored before layout.
                final Journey journey = (Journey) parent.getItemAtPosition(position);

                // Each journey selection replaces the triptown list, its adapter and its listener,
                // and drops a flagship chosen in another journey. The flagship spinner is refilled
                // only after a triptown row with a tag is selected.
                RequestFlagshipActivity.this.flagship = null;
                // Triptowns are loaded from the local store by the selected journey's id.
                RequestFlagshipActivity.this.lstTripTowns = new DTriptown(RequestFlagshipActivity.this).listFromJourney(journey.getIdJourney());
                RequestFlagshipActivity.this.spTriptown.setAdapter(new GenericSpinnerAdapter<TripTown>(
                        RequestFlagshipActivity.this
                        , R.layout.spinner_item_triptown
                        , R.layout.spinner_item_triptown_dropdown
                        , RequestFlagshipActivity.this.lstTripTowns));
                // Setting a new listener replaces the one from the previous journey. It captures
                // the final journey so the flagship query below uses the same id.
                RequestFlagshipActivity.this.spTriptown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Selections whose row has no tag are ignored, leaving tripTown and the
                        // flagship spinner as they were.
                        if(view != null && view.getTag() != null){
                            RequestFlagshipActivity.this.tripTown = (TripTown) view.getTag();


                            // Flagships are queried by the journey id, so the list is the same for
                            // every triptown of one journey. The chosen triptown only updates
                            // tripTown.
                            RequestFlagshipActivity.this.lstFlagship = new DFlagship(RequestFlagshipActivity.this).listFlagshipsFromIdJourney(journey.getIdJourney());
                            RequestFlagshipActivity.this.spFlagShip.setAdapter(new GenericSpinnerAdapter<Flagship>(
                                    RequestFlagshipActivity.this
                                    , R.layout.spinner_item_triptown
                                    , R.layout.spinner_item_triptown_dropdown
                                    , RequestFlagshipActivity.this.lstFlagship));
                            RequestFlagshipActivity.this.spFlagShip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // An untagged row leaves flagship unchanged, which after a
                                    // journey change is still null.
                                    if(view != null && view.getTag() != null){
                                        RequestFlagshipActivity.this.flagship = (Flagship) view.getTag();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });


                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The menu_city resource supplies the action_done item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_city, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {

            // Done proceeds only once a flagship row of the selected journey has been selected.
            if(this.flagship == null){
                Toast.makeText(this, "Choose a Flagship", Toast.LENGTH_SHORT).show();
            } else {
                // A fresh task is created on each Done, since an AsyncTask instance can execute
                // only once.
                new TaskRequest().execute();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs the share off the UI thread. The non-cancelable progress dialog covers the screen until
     * onPostExecute dismisses it, which keeps Done from being pressed again mid-send.
     */
    private class TaskRequest extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;

        public TaskRequest(){}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.progressDialog = new ProgressDialog(RequestFlagshipActivity.this);
            this.progressDialog.setMessage("Send FlagShip...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The sending user is read from the local store and passed to the web service call.
            GardeBexUser user = new DGardeBexUser(RequestFlagshipActivity.this).get();
            Services services = new Services(RequestFlagshipActivity.this);

            if(RequestFlagshipActivity.this.contact != null){
                // The contact's user id must be a decimal number, since Long.parseLong throws
                // otherwise. The "flagship" type tells the service what the id refers to.
                services.request(user, Long.parseLong(RequestFlagshipActivity.this.contact.getUserId())
                        , "flagship"
                        , RequestFlagshipActivity.this.flagship.getIdFlagship());
            } else {
                // Group requests use the channel's client group id, while the chat message below
                // addresses the channel key.
                services.requestGroup(user, Long.parseLong(RequestFlagshipActivity.this.channel.getClientGroupId())
                        , "flagship"
                        , RequestFlagshipActivity.this.flagship.getIdFlagship());
            }

            // The user preference supplies the device time offset and device key used on the
            // message.
            MobiComUserPreference userPreference = MobiComUserPreference.getInstance(RequestFlagshipActivity.this);

            // The message is built as an outbox item that is already read, stored on the device
            // and not sent to the device. A contact target sets both to and contactIds, while a
            // group target sets only groupId.
            Message message = new Message();
            if(RequestFlagshipActivity.this.contact != null){
                message.setTo(RequestFlagshipActivity.this.contact.getUserId());
                message.setContactIds(RequestFlagshipActivity.this.contact.getUserId());
            } else {
                message.setGroupId(RequestFlagshipActivity.this.channel.getKey());
            }
            message.setRead(true);
            message.setStoreOnDevice(true);
            // The timestamp is the local clock corrected by the stored offset, e.g. 1000000 ms
            // plus an offset of 500 gives 1000500.
            message.setCreatedAtTime((System.currentTimeMillis()) + userPreference.getDeviceTimeOffset());
            message.setSendToDevice(false);
            // The text reads "<user name> has shared a FlagShip <flagship name>", using the user
            // loaded again from DGardeBexUser.
            message.setMessage(new DGardeBexUser(RequestFlagshipActivity.this).get().getName() + " has shared a FlagShip " + RequestFlagshipActivity.this.flagship.getName());
            message.setType(Message.MessageType.MT_OUTBOX.getValue());
            message.setDeviceKeyString(userPreference.getDeviceKeyString());
            message.setSource(Message.Source.MT_MOBILE_APP.getValue());
            message.setContentType((short) 10);
            new MobiComConversationService(RequestFlagshipActivity.this).sendMessage(message);

            // The result is always true and onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The dialog is dismissed and the activity closed only after the service call and
            // sendMessage have returned on the background thread.
            this.progressDialog.dismiss();
            RequestFlagshipActivity.this.finish();
        }
    }
}
