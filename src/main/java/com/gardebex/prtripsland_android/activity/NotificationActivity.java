/*
 * Shows the locally stored notifications and keeps them in sync with the server through a
 * GetNotification task that runs at start and on every swipe. Tapping a notification marks it read
 * and shows a dialog. A notification with a request in "sent" status offers Accept and Decline,
 * and either choice runs a TaskNotification that sends the answer, stores the returned request
 * with any shared location, activity or note, and closes the screen. The request field carries the
 * tapped request from the item listener to the two button listeners. The updatingData flag blocks
 * taps and the back action while local tables are being rewritten.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.NotificationAdapter;
import com.gardebex.prtripsland_android.data.base.DImages;
import com.gardebex.prtripsland_android.data.base.DNotification;
import com.gardebex.prtripsland_android.data.base.DRequest;
import com.gardebex.prtripsland_android.data.base.DSharedActivity;
import com.gardebex.prtripsland_android.data.base.DSharedLocation;
import com.gardebex.prtripsland_android.data.base.DSharedNote;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Notification;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    private boolean updating = false;
    private SwipeRefreshLayout swipeLayout;
    private ListView lvNotification;
    private List<Notification> lstNotification = new ArrayList<>();
    /**
     * True from the moment the server has answered until GetNotification.onPostExecute; while set,
     * item taps and the back action do nothing.
     */
    private boolean updatingData = false;
    /**
     * The request of the last tapped "sent" notification, read by the Accept and Decline listeners
     * when their button is pressed.
     */
    private Request request;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {

            // Taps are ignored during a sync because the notification and request tables may be
            // empty or half rebuilt at that moment.
            if (!updatingData) {
                Notification notification = (Notification) view.getTag();
                // A request id of 0 is treated as no request, so such notifications get the plain
                // OK dialog.
                if (notification.getRequest() != null && notification.getRequest().getId() != 0) {

                    // Only a "sent" request, compared without regard to case, can still be
                    // answered; any other status is shown as a plain message.
                    if (notification.getRequest().getStatus().equalsIgnoreCase("sent")) {

                        // Stored in a field because the button listeners are created once with the
                        // activity and need to know which request the dialog belongs to.
                        request = notification.getRequest();

                        AlertDialog alertDialog = new AlertDialog(NotificationActivity.this, AlertDialog.TYPE_ACCEPT_CANCEL,
                                "Notification", notification.getText());
                        alertDialog.setOnClickListenerAccept(onClickListenerAccept);
                        alertDialog.setOnClickListenerCancel(onClickListenerCancel);
                        alertDialog.setButtonAccept("Accept", R.color.btnColorYellow);
                        alertDialog.setButtonCancel("Decline", R.color.btnColorYellow);
                        alertDialog.show();

                        // The notification is marked read as soon as the dialog opens, not when
                        // the user answers.
                        new DNotification(NotificationActivity.this).changeIsRead(notification.getIdNotification());

                    } else {

                        AlertDialog alertDialog = new AlertDialog(NotificationActivity.this, AlertDialog.TYPE_NEUTRAL,
                                "Notification", notification.getText());
                        alertDialog.setButtonNeutral("OK", R.color.flag_color);
                        alertDialog.setImage(R.mipmap.ic_notification);
                        alertDialog.show();

                        new DNotification(NotificationActivity.this).changeIsRead(notification.getIdNotification());

                    }


                } else {

                    AlertDialog alertDialog = new AlertDialog(NotificationActivity.this, AlertDialog.TYPE_NEUTRAL,
                            "Notification", notification.getText());
                    alertDialog.setButtonNeutral("OK", R.color.flag_color);
                    alertDialog.setImage(R.mipmap.ic_notification);
                    alertDialog.show();

                    new DNotification(NotificationActivity.this).changeIsRead(notification.getIdNotification());
                }

                // Rebuilds the list from the local store so the read state just written is shown.
                loadNotification();
            }
        }
    };

    private View.OnClickListener onClickListenerAccept = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The argument order matters: doInBackground casts the first object to Request and the
            // second to the action string, here "accepted" or "declined".
            new TaskNotification().execute(request, "accepted");
        }
    };


    private View.OnClickListener onClickListenerCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new TaskNotification().execute(request, "declined");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Notification");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /**Seteamos el color a la barra de estado**/
        Utils utils = new Utils(this);
        utils.setStatusColorBar(R.color.bag_color);

        // The list view must exist before loadNotification sets its adapter, and local data is
        // shown first so the screen is filled while the sync started by loadSwipeAction runs.
        initComponent();
        loadNotification();
        loadSwipeAction();

    }

    private void initComponent() {

        lvNotification = (ListView) findViewById(R.id.lvNotification);

    }

    private void loadSwipeAction() {

        this.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipped while a GetNotification is between onPreExecute and onPostExecute, so
                // swipes cannot start a parallel sync.
                if (!updating)
                    new GetNotification().execute();
            }
        });

        if (!this.swipeLayout.isRefreshing()) {
            this.swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                            .getDisplayMetrics()));
            this.swipeLayout.setRefreshing(true);
            new GetNotification().execute();
        }

    }

    private void loadNotification() {
        lstNotification = new DNotification(this).list();
        lvNotification.setAdapter(new NotificationAdapter(this, lstNotification));
        lvNotification.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onBackPressed() {
        // The toolbar's up button also calls this method, so both ways out are blocked while a
        // sync rewrites the local tables.
        if (!updatingData)
            finish();
    }

    private class TaskNotification extends AsyncTask<Object, Boolean, Boolean> {

        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(NotificationActivity.this);
            progressDialog.setMessage("Send Request...");
            // The non-cancelable progress dialog keeps the user from acting again until the server
            // has answered.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... objects) {

            GardeBexUser gardeBexUser = new DGardeBexUser(NotificationActivity.this).get();
            // A missing user or a null answer from the service returns false, which leads to the
            // "Error" dialog instead of closing the screen.
            if (gardeBexUser == null) return false;
            Request request = (Request) objects[0];
            String action = (String) objects[1];
            Services services = new Services(NotificationActivity.this);
            Request mRequest = services.requestAccept(gardeBexUser, request, action);
            if (mRequest == null) return false;
            // Save Request
            DRequest dRequest = new DRequest(NotificationActivity.this);
            // Deleting by id before inserting replaces any stored copy of this request with the
            // one the server returned.
            dRequest.delete(mRequest.getIdRequest());
            dRequest.update(mRequest, Action.Insert);

            // Save SharedLocation
            if (mRequest.getSharedLocation() != null && mRequest.getSharedLocation().getIdShared() != 0) {
                new DSharedLocation(NotificationActivity.this).update(mRequest.getSharedLocation(), Action.Insert);
            }

            // Save SharedActivity
            if (mRequest.getSharedActivity() != null && mRequest.getSharedActivity().getIdShared() != 0) {
                new DSharedActivity(NotificationActivity.this).update(mRequest.getSharedActivity(), Action.Insert);
            }

            // Save SharedNote
            if (mRequest.getSharedNote() != null && mRequest.getSharedNote().getIdShared() != 0) {
                new DSharedNote(NotificationActivity.this).update(mRequest.getSharedNote(), Action.Insert);
                // The images of a shared note are stored through DImages alongside the note
                // itself.
                new DImages(NotificationActivity.this).update(mRequest.getSharedNote().getImages(), Action.Insert);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressDialog.dismiss();
            if (success) {
                // On success the screen closes rather than reloading its list.
                finish();
            } else {
                showDialogNeutral("Request", "Error");
            }
        }
    }


    private void showDialogNeutral(String title, String message) {
        AlertDialog alertDialog = new AlertDialog(NotificationActivity.this, AlertDialog.TYPE_NEUTRAL, title, message);
        alertDialog.show();
    }

    private class GetNotification extends AsyncTask<Void, Boolean, Boolean> {

        protected void onPreExecute() {
            if (!swipeLayout.isRefreshing()) {
                swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                .getDisplayMetrics()));
                swipeLayout.setRefreshing(true);
            }

            updating = true;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            GardeBexUser gardeBexUser = new DGardeBexUser(NotificationActivity.this).get();
            if (gardeBexUser == null)
                return false;

            Services services = new Services(NotificationActivity.this);
            LastUpdate lastUpdate = services.lastUpdateNotification(gardeBexUser);

            if (lastUpdate == null)
                return false;

            // Set only after the server answered, so a failed request never blocks taps or the
            // back action.
            updatingData = true;

            // Notifications and requests are rebuilt only when the server returns at least one
            // notification; a null or empty list leaves both tables as they were.
            if (lastUpdate.getNotifications() != null && !lastUpdate.getNotifications().isEmpty()) {

                //Update notifications
                DNotification dNotification = new DNotification(NotificationActivity.this);
                // Read marks live only here, so the stored ones are carried over to the new rows.
                List<Notification> stored = dNotification.list();
                // The snapshot above must be taken before this clean, because afterwards the old
                // read marks are gone.
                dNotification.clean(new Notification());
                dNotification.updateSwipe(lastUpdate.getNotifications(), Action.Insert);
                // getIsRead is a string parsed with Boolean.parseBoolean, so only "true" in any
                // letter case counts as read. For example, a stored notification 7 with "TRUE"
                // makes changeIsRead(7) run on the newly inserted rows, while null or "false"
                // leaves it unread.
                for (Notification notification : stored)
                    if (Boolean.parseBoolean(notification.getIsRead()))
                        dNotification.changeIsRead(notification.getIdNotification());

                // Update request
                DRequest dRequest = new DRequest(NotificationActivity.this);
                // The request table is cleared and refilled only from the requests attached to the
                // downloaded notifications; notifications whose request id is 0 add nothing.
                dRequest.clean(new Request());
                for (Notification notification : lastUpdate.getNotifications())
                    if (notification.getRequest() != null && notification.getRequest().getId() != 0)
                        dRequest.update(notification.getRequest(), Action.Insert);

            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean unused) {
            super.onPostExecute(unused);
            // Both flags are reset and the list is reloaded from the local store whether or not
            // the sync succeeded.
            updatingData = false;
            updating = false;
            swipeLayout.setRefreshing(false);
            loadNotification();
        }
    }
}
