/*
 * Runs a full refresh from the server on a background thread behind a non-cancellable progress
 * dialog. doInBackground fetches one LastUpdate snapshot for the given user. For each kind of data
 * that came back non-empty, it calls clean and then update with Action.Insert on the matching data
 * class. The dialog opened in onPreExecute is closed in onPostExecute. Nothing is reported back to
 * the caller, so a failed fetch and a successful one look the same once the dialog closes.
 */
package com.gardebex.prtripsland_android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gardebex.prtripsland_android.data.base.DActivity;
import com.gardebex.prtripsland_android.data.base.DFlag;
import com.gardebex.prtripsland_android.data.base.DFlagship;
import com.gardebex.prtripsland_android.data.base.DFriend;
import com.gardebex.prtripsland_android.data.base.DGroup;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DMyCity;
import com.gardebex.prtripsland_android.data.base.DNote;
import com.gardebex.prtripsland_android.data.base.DNotification;
import com.gardebex.prtripsland_android.data.base.DRequest;
import com.gardebex.prtripsland_android.data.base.DTag;
import com.gardebex.prtripsland_android.data.base.DTripBuddy;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.Group;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.MyCity;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.entity.base.Notification;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.TripBuddy;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.web.Services;

/**
 * Pulls the latest server snapshot for the user in params[0], which must be a GardeBexUser, and
 * replaces the local tables with it. The result is always null.
 */
public class UpdateTask extends AsyncTask<Object, Void, Object> {

    private Context context;
    private ProgressDialog progressDialog;

    /**
     * Set once per run in doInBackground from the server reply; it is null when the fetch returns
     * nothing.
     */
    private LastUpdate lastUpdate;

    public UpdateTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Obteniendo datos...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object... params) {

        // params[0] is cast without a check, so passing anything other than a GardeBexUser throws
        // ClassCastException on the background thread.
        GardeBexUser tlu = (GardeBexUser)params[0];
        Services s = new Services(context);

        lastUpdate = s.lastUpdate(tlu);

        // A null snapshot skips every block, leaving all local tables as they were.
        if (lastUpdate != null) {

            // Each block below follows the same pattern. An empty list leaves that table untouched
            // instead of clearing it, so rows the server no longer sends for that kind stay on the
            // device, while a non-empty list replaces them. The blocks do not depend on each
            // other; their order only sets which table is rewritten first.
            if (!lastUpdate.getJourneys().isEmpty()) {
                DJourney dJourney = new DJourney(context);
                // clean comes before update in every block; swapping them would run clean after
                // the new rows are written.
                dJourney.clean(new Journey());
                dJourney.update(lastUpdate.getJourneys(), Action.Insert);
            }

            if (!lastUpdate.getTriptowns().isEmpty()) {
                DTriptown dTriptown = new DTriptown(context);
                dTriptown.clean(new TripTown());
                dTriptown.update(lastUpdate.getTriptowns(), Action.Insert);
            }

            if (!lastUpdate.getFlagships().isEmpty()) {
                DFlagship dFlagship = new DFlagship(context);
                dFlagship.clean(new Flagship());
                dFlagship.update(lastUpdate.getFlagships(), Action.Insert);
            }

            // My city arrives as a single object rather than a list, so it is tested for null
            // instead of emptiness.
            if (lastUpdate.getMycity() != null) {
                DMyCity dMyCity = new DMyCity(context);
                dMyCity.clean(new MyCity());
                dMyCity.update(lastUpdate.getMycity(), Action.Insert);
            }

            if (!lastUpdate.getFlags().isEmpty()) {
                DFlag dFlag = new DFlag(context);
                dFlag.clean(new Flag());
                dFlag.update(lastUpdate.getFlags(), Action.Insert);
            }

            if (!lastUpdate.getTags().isEmpty()) {
                DTag dTag = new DTag(context);
                dTag.clean(new Tag());
                dTag.update(lastUpdate.getTags(), Action.Insert);
            }

            if (!lastUpdate.getActivities().isEmpty()) {
                DActivity dActivity = new DActivity(context);
                dActivity.clean(new Activity());
                dActivity.update(lastUpdate.getActivities(), Action.Insert);
            }

            if (!lastUpdate.getFriends().isEmpty()) {
                DFriend dFriend = new DFriend(context);
                dFriend.clean(new Friend());
                dFriend.update(lastUpdate.getFriends(), Action.Insert);
            }

            if (!lastUpdate.getGroups().isEmpty()) {
                DGroup dGroup = new DGroup(context);
                dGroup.clean(new Group());
                dGroup.update(lastUpdate.getGroups(), Action.Insert);
            }

            if (!lastUpdate.getNotes().isEmpty()) {
                DNote dNote = new DNote(context);
                dNote.clean(new Note());
                dNote.update(lastUpdate.getNotes(), Action.Insert);
            }

            if (!lastUpdate.getTripbuddies().isEmpty()) {
                DTripBuddy dTripBuddy = new DTripBuddy(context);
                dTripBuddy.clean(new TripBuddy());
                dTripBuddy.update(lastUpdate.getTripbuddies(), Action.Insert);
            }

            if (!lastUpdate.getRequests().isEmpty()) {
                DRequest dRequest = new DRequest(context);
                dRequest.clean(new Request());
                dRequest.update(lastUpdate.getRequests(), Action.Insert);
            }

            if (!lastUpdate.getNotifications().isEmpty()) {
                DNotification dNotification = new DNotification(context);
                dNotification.clean(new Notification());
                dNotification.update(lastUpdate.getNotifications(), Action.Insert);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object response) {
        super.onPostExecute(response);

        // The dialog is closed on every outcome, and no error message is shown when the fetch came
        // back null.
        progressDialog.dismiss();
    }
}
