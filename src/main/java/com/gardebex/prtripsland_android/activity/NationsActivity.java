/*
 * Shows all nations in a three-column grid, and on Done sends the nations that DNation reports as
 * checked to the web service. The request carries the local user and runs in TaskNations behind a
 * modal progress dialog. Success closes the screen, while failure or an empty selection shows a
 * dialog and keeps it open. The toolbar arrow closes the screen without saving.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.recyclerview.NationsAdapter;
import com.gardebex.prtripsland_android.data.base.DNation;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.base.Nation;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.web.Services;

import java.util.List;

public class NationsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nations);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Nations");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        initCompontent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool;
        int id = item.getItemId();
        if (id == R.id.action_done) {
            // The Done item counts as handled whether or not anything is sent.
            bool = true;
            List<Nation> lstNations = new DNation(this).listChecked();
            // An empty selection stops before any network call.
            if (lstNations.isEmpty()) {
                showDialogNeutral("Nations", "You need to select your nations for the first time");
            } else {

                new TaskNations().execute(new DGardeBexUser(this).get(), new DNation(this).listChecked());

            }
        } else {
            bool = super.onOptionsItemSelected(item);
        }
        return bool;
    }

    private void initCompontent() {
        recyclerView = (RecyclerView) findViewById(R.id.rvNations);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Three columns filled from DNation.list(), with one list_item_nations layout per nation.
        recyclerView.setAdapter(new NationsAdapter(this, new DNation(this).list(), R.layout.list_item_nations));
    }

    private void showDialogNeutral(String title, String message) {
        AlertDialog alertDialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, title, message);
        alertDialog.show();
    }

    private class TaskNations extends AsyncTask<Object, Void, Boolean> {

        ProgressDialog progressDialog;
        /**
         * Stays false when the service throws, so an exception and a refused save are reported the
         * same way.
         */
        boolean result = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(NationsActivity.this);
            progressDialog.setMessage("Save Nations...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            GardeBexUser gardeBexUser = (GardeBexUser) objects[0];
            List<Nation> lstNations = (List<Nation>) objects[1];
            // Copies the nation ids into an array in list order. An id may be null if the entity
            // has none.
            Long[] lstIds = new Long[lstNations.size()];
            for (int i = 0; i < lstNations.size(); i++) {
                lstIds[i] = lstNations.get(i).getIdNation();
            }
            try {

                result = new Services(NationsActivity.this).nations(gardeBexUser, lstIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean o) {
            super.onPostExecute(o);
            progressDialog.dismiss();

            // Any false result shows the same message as an empty selection and leaves the screen
            // open.
            if (o) {
                finish();
            } else {
                showDialogNeutral("Nations", "You need to select your nations for the first time");
            }

        }
    }

}
