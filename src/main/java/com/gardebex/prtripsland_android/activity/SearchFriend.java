/*
 * Lets the user search for other users by name and send one of them a friend request. Typing is
 * debounced: each text change cancels the pending Timer and schedules a new one, so a search runs
 * only once input has been still for one second. The search runs in GetSearchFriend, which
 * replaces lstFriendWS off the main thread and then rebuilds the list adapter on it. The isSearch
 * flag, set and cleared by that task, keeps the debounced callback from starting a second search
 * while one is running. Tapping a row runs FriendRequest, which closes the screen if the request
 * succeeds.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.FriendSearchAdapter;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.FriendWS;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFriend extends AppCompatActivity {

    /**
     * Replaced as a whole by each search result rather than filled in place, so loadListFriend
     * must be called again to show new results.
     */
    private List<FriendWS> lstFriendWS = new ArrayList<>();
    private ListView lvFriend;
    private EditText etSearch;
    /**
     * True from GetSearchFriend.onPreExecute until its onPostExecute. It is read and written only
     * on the main thread.
     */
    private boolean isSearch = false;
    private ProgressBar progressBar;
    /**
     * The one pending debounce timer. Earlier timers are cancelled in onTextChanged, and any
     * pending one is cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        //Barra
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Friends");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //Color barra superior
        Utils utils = new Utils(this);
        utils.setStatusColorBar(R.color.drag_color);
        initComponent();
    }

    /**
     * The list gets no adapter here, so it stays empty until the first search finishes.
     */
    private void initComponent() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(searchTextWatcher);
        lvFriend = (ListView) findViewById(R.id.lvFriend);
    }

    /**
     * A new adapter is built on every call because lstFriendWS points to a different list object
     * after each search.
     */
    private void loadListFriend() {
        FriendSearchAdapter adapter = new FriendSearchAdapter(lstFriendWS, this);
        lvFriend.setAdapter(adapter);
        lvFriend.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The cast needs each row view's tag to hold its FriendWS. The position argument is
            // not used.
            FriendWS friendWS = (FriendWS) view.getTag();
            FriendRequest friendRequest = new FriendRequest();
            // The id becomes objects[0] in FriendRequest.doInBackground, which casts it to Long.
            friendRequest.execute(friendWS.getIdUser());
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // For fast typing of "ab": after "a" a timer is scheduled, "b" cancels it here, and
            // afterTextChanged schedules a new one. Only that last timer fires.
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A new Timer is needed every time, because a java.util.Timer cannot schedule tasks
            // once it has been cancelled.
            timer = new Timer();
            // The task fires 1000 ms after the last change. It runs on the Timer's own thread, not
            // the main thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Moves to the main thread. The views, isSearch and AsyncTask startup all
                    // belong there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Re-reads the field's current text. An empty field starts no search,
                            // so the last results stay on screen.
                            if (!etSearch.getText().toString().isEmpty() && !isSearch) {
                                GetSearchFriend getSearchFriend = new GetSearchFriend();
                                // Uses the thread pool instead of execute(), so the search does
                                // not queue behind other AsyncTasks on the default serial
                                // executor.
                                getSearchFriend.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, etSearch.getText().toString());
                            }
                        }
                    });
                }
            }, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still pending when the screen closes must not fire on it.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void showDialogNeutral(String title, String message) {
        AlertDialog alertDialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, title, message);
        alertDialog.show();
    }

    /**
     * Success means only that the service returned a non-null Request. No other part of the reply
     * is checked.
     */
    private class FriendRequest extends AsyncTask<Object, Object, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SearchFriend.this);
            progressDialog.setMessage("Request Friend...");
            // The dialog cannot be dismissed, which keeps it up until onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            boolean sent = false;
            Long idUser = (Long) objects[0];
            GardeBexUser gardeBexUser = new DGardeBexUser(SearchFriend.this).get();
            Services services = new Services(SearchFriend.this);
            Request request = services.request(gardeBexUser, idUser, "friend", null);
            if (request == null) {
                sent = false;
            } else {
                sent = true;
            }
            return sent;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            // On success the activity finishes and returns to the previous screen. On failure the
            // user stays here with an error dialog.
            if (aBoolean) {
                finish();
            } else {
                showDialogNeutral("Friend", "Register Error");
            }
        }

    }

    /**
     * Runs one search. The result is passed through the lstFriendWS field, not through the return
     * value, which is always null.
     */
    private class GetSearchFriend extends AsyncTask<Object, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the flag that the debounced callback checks before starting another search.
            if (!isSearch) {
                progressBar.setVisibility(View.VISIBLE);
                isSearch = true;
            }
        }

        @Override
        protected Object doInBackground(Object... objects) {
            String search = (String) objects[0];
            GardeBexUser gardeBexUser = new DGardeBexUser(SearchFriend.this).get();
            Services services = new Services(SearchFriend.this);
            // Assigned on the background thread and read on the main thread in onPostExecute,
            // through loadListFriend.
            lstFriendWS = services.getSearch(gardeBexUser, search);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Clears the flag before rebuilding the list, so the next debounced change can search
            // again.
            if (isSearch) {
                progressBar.setVisibility(View.GONE);
                isSearch = false;
            }
            loadListFriend();
        }
    }


}
