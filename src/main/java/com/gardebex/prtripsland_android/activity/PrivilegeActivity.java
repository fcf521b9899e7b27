/*
 * Lets the user choose one or more permissions for a friend on a trip town and sends them to a web
 * service. onCreate reads the friend and the trip town from the intent extras, and initComponent
 * makes each row toggle its own checkbox. When the done menu action is pressed, an empty selection
 * is rejected with a dialog. Otherwise the checked boxes become numeric ids and are handed to the
 * TripbuddyRegister task. That task shows a blocking progress dialog and calls Services on a
 * worker thread, then either closes the screen or reports an error.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.PrivilegesWS;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeActivity extends AppCompatActivity {

    /**
     * Both fields are set from intent extras in onCreate and are read only when done is pressed,
     * where their ids go into the request.
     */
    private Friend friend;
    private TripTown tripTown;

    /**
     * A tap anywhere on the flag row flips its checkbox, so the whole row acts as the touch
     * target. The five listeners below repeat this for their own checkbox, looking the view up
     * again on every click.
     */
    private View.OnClickListener onClickListenerFlag = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CheckBox)findViewById(R.id.cbFlag)).setChecked(((CheckBox)findViewById(R.id.cbFlag)).isChecked() ? false : true);
        }
    };

    private View.OnClickListener onClickListenerTriptown = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CheckBox)findViewById(R.id.cbTriptown)).setChecked(((CheckBox)findViewById(R.id.cbTriptown)).isChecked() ? false : true);
        }
    };

    private View.OnClickListener onClickListenerPriorities = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CheckBox)findViewById(R.id.cbPriorites)).setChecked(((CheckBox)findViewById(R.id.cbPriorites)).isChecked() ? false : true);
        }
    };

    private View.OnClickListener onClickListenerSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CheckBox)findViewById(R.id.cbSchedule)).setChecked(((CheckBox)findViewById(R.id.cbSchedule)).isChecked() ? false : true);
        }
    };

    private View.OnClickListener onClickListenerActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CheckBox)findViewById(R.id.cbActivity)).setChecked(((CheckBox)findViewById(R.id.cbActivity)).isChecked() ? false : true);
        }
    };

    private View.OnClickListener onClickListenerNotes = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CheckBox)findViewById(R.id.cbNote)).setChecked(((CheckBox)findViewById(R.id.cbNote)).isChecked() ? false : true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privilege);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Permissions");
        // Routing the toolbar arrow through onBackPressed makes it behave like the system back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        new Utils(this).setStatusColorBar(R.color.flag_color);
        // Precondition: the launching intent must carry a serializable Friend under "friend" and a
        // TripTown under "triptown", since both are cast directly.
        this.friend = (Friend)getIntent().getExtras().getSerializable("friend");
        this.tripTown = (TripTown)getIntent().getExtras().getSerializable("triptown");
        // initComponent looks up views in the inflated layout, so it has to run after
        // setContentView.
        initComponent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the inflated menu, which holds the done action handled below.
        getMenuInflater().inflate(R.menu.menu_permissions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        // Only the done action is handled here; any other item, including home, falls through to
        // the superclass.
        if(item.getItemId() == R.id.action_done) {
            // With all six boxes unchecked there is nothing to send, so a dialog is shown, no
            // request is made and the screen stays open.
            if
                    (
                    !((CheckBox)findViewById(R.id.cbFlag)).isChecked() &&
                    !((CheckBox)findViewById(R.id.cbTriptown)).isChecked() &&
                    !((CheckBox)findViewById(R.id.cbPriorites)).isChecked() &&
                    !((CheckBox)findViewById(R.id.cbActivity)).isChecked() &&
                    !((CheckBox)findViewById(R.id.cbSchedule)).isChecked() &&
                    !((CheckBox)findViewById(R.id.cbNote)).isChecked()
                    ) {
                showDialogNeutral("TripBuddy", "You need select permission");
            } else {
                // privilege ids as expected by the service
                List<Long> lstId = new ArrayList<>();
                // Each checked box appends its fixed id, in the order flag, triptown, priorities,
                // schedule, activity, notes. For example, flag and notes checked give [1, 6], and
                // schedule with activity gives [4, 5].
                if(((CheckBox)findViewById(R.id.cbFlag)).isChecked())
                    lstId.add(1L);
                if(((CheckBox)findViewById(R.id.cbTriptown)).isChecked())
                    lstId.add(2L);
                if(((CheckBox)findViewById(R.id.cbPriorites)).isChecked())
                    lstId.add(3L);
                if(((CheckBox)findViewById(R.id.cbSchedule)).isChecked())
                    lstId.add(4L);
                if(((CheckBox)findViewById(R.id.cbActivity)).isChecked())
                    lstId.add(5L);
                if(((CheckBox)findViewById(R.id.cbNote)).isChecked())
                    lstId.add(6L);
                // The arguments travel as untyped varargs, so this order (user id, trip town id,
                // id list) must match the index-based casts in doInBackground.
                new TripbuddyRegister().execute(this.friend.getIdUser(), tripTown.getIdTriptown(), lstId);

            }
            // Returning true marks the done click as consumed, whether or not a request was
            // started.
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * Every label gets the same light font from assets; each call builds a new Typeface.
     */
    private void initComponent() {
        ((TextView)findViewById(R.id.tvFlag)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));
        ((TextView)findViewById(R.id.tvTriptown)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));
        ((TextView)findViewById(R.id.tvPriorites)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));
        ((TextView)findViewById(R.id.tvSchedule)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));
        ((TextView)findViewById(R.id.tvActivity)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));
        ((TextView)findViewById(R.id.tvNotes)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));
        // The listeners sit on the row layouts rather than on the checkboxes, so tapping the label
        // text also toggles the box.
        findViewById(R.id.lytFlag).setOnClickListener(onClickListenerFlag);
        findViewById(R.id.lytTriptown).setOnClickListener(onClickListenerTriptown);
        findViewById(R.id.lytPriorities).setOnClickListener(onClickListenerPriorities);
        findViewById(R.id.lytScheduler).setOnClickListener(onClickListenerSchedule);
        findViewById(R.id.lytActivity).setOnClickListener(onClickListenerActivity);
        findViewById(R.id.lytNotes).setOnClickListener(onClickListenerNotes);
    }

    /**
     * Shared by the empty-selection check and the save-failure path, both using the app's own
     * AlertDialog in neutral mode.
     */
    private void showDialogNeutral(String title, String message) {
        AlertDialog alertDialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, title, message);
        alertDialog.show();
    }

    /**
     * Performs the save off the UI thread; the Boolean result only says whether Services returned
     * a Request.
     */
    private class TripbuddyRegister extends AsyncTask<Object, Object, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user cannot leave or press done again while the
            // request runs; onPostExecute is the only place that dismisses it.
            progressDialog = new ProgressDialog(PrivilegeActivity.this);
            progressDialog.setMessage("Save TripBuddy...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... object) {
            // These indices and casts mirror the execute call; a changed order there would throw
            // ClassCastException here on the worker thread.
            Long idUser = (Long)object[0];
            Long idTriptown = (Long)object[1];
            List<Long> privileges = (List<Long>)object[2];
            // The stored user is loaded through DGardeBexUser and passed with every request
            // alongside the friend's id.
            GardeBexUser gardeBexUser = new DGardeBexUser(PrivilegeActivity.this).get();
            PrivilegesWS privilegesWS = new PrivilegesWS();
            privilegesWS.setIdTriptown(idTriptown);
            // toArray yields an Object array of Long values, e.g. [1, 6] for flag and notes.
            privilegesWS.setPrivileges(privileges.toArray());
                Request request = new Services(PrivilegeActivity.this).request(
                        gardeBexUser,
                        idUser,
                        "tripbuddy",
                        privilegesWS
                );
                // A null Request is the only failure checked; any non-null result counts as saved,
                // whatever it contains.
                if(request == null)
                    return false;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            // Dismissing before the branch closes the progress dialog on both outcomes.
            progressDialog.dismiss();
            if(saved) {
                // On success the screen closes and returns to its caller; on failure it stays open
                // with the same boxes checked so the user can retry.
                finish();
            } else {
                showDialogNeutral("TripBuddy", "Register Error");
            }
        }

    }
}
