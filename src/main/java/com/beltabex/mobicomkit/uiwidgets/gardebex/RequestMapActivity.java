/*
 * Lets the user tap a point on a map and share it as a location with the contact or group passed
 * in the launching intent. onCreate requests the map asynchronously. onMapReady stores it and
 * calls chargeMap. When a location permission is granted, chargeMap enables the my-location layer,
 * centers on the current fix if one exists, and installs a tap listener that records the point and
 * draws a single marker. latLng is the shared state: Done refuses until it is set, and TaskRequest
 * sends its coordinates to the web service, posts a chat message and closes the activity.
 */
package com.beltabex.mobicomkit.uiwidgets.gardebex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.beltabex.mobicomkit.api.account.user.MobiComUserPreference;
import com.beltabex.mobicomkit.api.conversation.Message;
import com.beltabex.mobicomkit.api.conversation.MobiComConversationService;
import com.beltabex.mobicomkit.uiwidgets.R;
import com.beltabex.mobicommons.people.channel.Channel;
import com.beltabex.mobicommons.people.contact.Contact;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.Location;
import com.gardebex.prtripsland_android.web.Services;

/**
 * Implementing OnMapReadyCallback lets loadMap pass this activity to getMapAsync.
 */
public class RequestMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private Contact contact;
    private Channel channel;

    /**
     * map stays null until onMapReady. latLng holds either the current location found in chargeMap
     * or the last tapped point, whichever was set later.
     */
    private GoogleMap map = null;
    private MarkerOptions marker;
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_map);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Location");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // As in the flagship screen, contact is set from "friend" if present, otherwise channel
        // from "group". The intent must carry extras.
        if(this.getIntent().getExtras().getSerializable("friend") != null){
            this.contact = (Contact) this.getIntent().getExtras().getSerializable("friend");
        } else {
            this.channel = (Channel) this.getIntent().getExtras().getSerializable("group");
        }

        this.loadMap();
    }


    /**
     * Any exception, such as the fragment not being found, is printed and swallowed. map then
     * stays null, no tap listener exists, and Done keeps showing the toast.
     */
    private void loadMap(){
        try{
            SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            fm.getMapAsync(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.chargeMap();
    }

    /**
     * The map is cleared before setup. Without either location permission nothing further is
     * enabled and no tap listener is installed, so latLng can never be set.
     */
    private void chargeMap(){
        if(this.map != null){
            this.map.clear();
            // Either fine or coarse permission is enough to enable the my-location layer.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                this.map.setMyLocationEnabled(true);
                this.map.getUiSettings().setMyLocationButtonEnabled(true);
                this.map.getUiSettings().setZoomControlsEnabled(false);


                // getMyLocation can still be null right after the layer is enabled. In that case
                // the camera is not moved and latLng stays null until a tap.
                if (this.map.getMyLocation() != null) {
                    this.latLng = new LatLng(this.map.getMyLocation().getLatitude(), this.map.getMyLocation().getLongitude());
                    // The camera zooms to level 10 over a 1500 ms animation.
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(this.latLng).zoom(10).build();
                    this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1500, null);
                }

                this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        // Clearing before adding the marker keeps at most one marker on the map.
                        // Each tap overwrites latLng.
                        RequestMapActivity.this.latLng = point;
                        RequestMapActivity.this.map.clear();
                        RequestMapActivity.this.marker = new MarkerOptions().position(point).title("Place").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                        RequestMapActivity.this.map.addMarker(RequestMapActivity.this.marker);
                    }
                });
            }
        }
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {

            // latLng may already hold the current location from chargeMap, so Done can proceed
            // without a tap.
            if(this.latLng == null){
                Toast.makeText(this, "Choose a new location", Toast.LENGTH_SHORT).show();
            } else {
                new TaskRequest().execute();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private class TaskRequest extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;

        public TaskRequest(){}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.progressDialog = new ProgressDialog(RequestMapActivity.this);
            this.progressDialog.setMessage("Send location...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            GardeBexUser user = new DGardeBexUser(RequestMapActivity.this).get();
            Services services = new Services(RequestMapActivity.this);

            // The coordinates are copied in degrees from latLng into the web service's Location
            // entity.
            Location location = new Location();
            location.setLatitude(RequestMapActivity.this.latLng.latitude);
            location.setLongitude(RequestMapActivity.this.latLng.longitude);
            if(RequestMapActivity.this.contact != null){
                // The contact's user id must parse as a long. The "location" type tells the
                // service what the payload holds.
                services.request(user, Long.parseLong(RequestMapActivity.this.contact.getUserId())
                        , "location"
                        , location);
            } else {
                // Group requests use the channel's client group id, while the message below uses
                // the channel key.
                services.requestGroup(user, Long.parseLong(RequestMapActivity.this.channel.getClientGroupId())
                        , "location"
                        , location);
            }


            MobiComUserPreference userPreference = MobiComUserPreference.getInstance(RequestMapActivity.this);

            // The message is built as a read outbox item stored on the device and not sent to the
            // device, addressed like the flagship share.
            Message message = new Message();
            if(RequestMapActivity.this.contact != null){
                message.setTo(RequestMapActivity.this.contact.getUserId());
                message.setContactIds(RequestMapActivity.this.contact.getUserId());
            } else {
                message.setGroupId(RequestMapActivity.this.channel.getKey());
            }
            message.setRead(true);
            message.setStoreOnDevice(true);
            // The timestamp is the local clock plus the stored device offset, e.g. 2000000 ms plus
            // -300 gives 1999700.
            message.setCreatedAtTime((System.currentTimeMillis()) + userPreference.getDeviceTimeOffset());
            message.setSendToDevice(false);
            // The text names the sending user but not the coordinates, which travel only in the
            // service request.
            message.setMessage(new DGardeBexUser(RequestMapActivity.this).get().getName() + " has shared a Location");
            message.setType(Message.MessageType.MT_OUTBOX.getValue());
            message.setDeviceKeyString(userPreference.getDeviceKeyString());
            message.setSource(Message.Source.MT_MOBILE_APP.getValue());
            message.setContentType((short) 10);
            new MobiComConversationService(RequestMapActivity.this).sendMessage(message);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Closing happens only after both the service call and sendMessage have returned.
            this.progressDialog.dismiss();
            RequestMapActivity.this.finish();
        }
    }
}
