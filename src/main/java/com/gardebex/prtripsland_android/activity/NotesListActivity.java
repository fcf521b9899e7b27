/*
 * Lists the notes of one trip town within a journey passed in the launching intent, and lets the
 * user open a note or add a new one in another screen. The spinner selection sets the shared
 * tripTown field, and every list reload reads the notes for that town from the local store. A
 * GetNotes task runs once on creation and again on each swipe. It downloads the user's notes,
 * replaces the local notes and note images with them, and then reloads the list. The updating flag
 * stops a swipe from starting a second download while one is already running.
 */
package com.gardebex.prtripsland_android.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.NotesAdapter;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.data.base.DImageNote;
import com.gardebex.prtripsland_android.data.base.DNote;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.ImageNote;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class NotesListActivity extends AppCompatActivity {

    private Spinner spTripTown;
    private ListView lvNotes;
    private Journey journey;
    /**
     * Trip towns of the journey, loaded once in onCreate and fed to the spinner adapter; this list
     * must be filled before loadSpinnerTriptown runs.
     */
    private List<TripTown> lstTripTowns = new ArrayList<>();
    private List<Note> lstNotes = new ArrayList<>();
    private NotesAdapter adapter;
    /**
     * Currently selected town, or null until the spinner reports an item whose view carries a tag;
     * while it is null no notes are listed and the add button passes a null town.
     */
    private TripTown tripTown;
    private SwipeRefreshLayout swipeLayout;
    /**
     * True from GetNotes.onPreExecute until its onPostExecute, so swipe refreshes during a running
     * download are ignored.
     */
    private boolean updating = false;
    private boolean updatingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /**Seteamos el color a la barra de estado**/
        Utils utils = new Utils(this);
        utils.setStatusColorBar(R.color.bag_color);

        // The journey comes from the "journey" extra; when it is null the town list is empty, so
        // the spinner has no items, tripTown stays null and the note list is never filled.
        journey = (Journey) getIntent().getExtras().getSerializable("journey");
        lstTripTowns = (journey == null) ? new ArrayList<TripTown>() : new DTriptown(this).listFromJourney(journey.getIdJourney());

        // The list view must be looked up before loadListViewNotes can set its adapter, and the
        // spinner's selection callback later calls loadListViewNotes, so this order is required.
        initComponent();
        loadSpinnerTriptown();
        loadListViewNotes();
        loadSwipeAction();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads notes from the local store each time the screen comes back, for example after
        // adding or editing a note in NotesActivity; with no town selected it does nothing.
        loadListViewNotes();
    }

    private void loadSwipeAction() {

        this.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!updating)
                    new GetNotes().execute();
            }
        });

        // On creation the layout is not refreshing yet, so the indicator is shown and the first
        // download starts at once. The offset converts 24 dp to pixels for the screen density; at
        // a density of 2.0 this gives 48 px.
        if (!this.swipeLayout.isRefreshing()) {
            this.swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                            .getDisplayMetrics()));
            this.swipeLayout.setRefreshing(true);
            new GetNotes().execute();
        }

    }

    private void initComponent() {

        lvNotes = (ListView) findViewById(R.id.lvNotes);

        findViewById(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotesListActivity.this, NotesActivity.class);
                intent.putExtra("triptown", tripTown);
                startActivity(intent);
            }
        });

    }

    private void loadListViewNotes() {

        // A new adapter is built on every call, so each reload replaces the whole list with what
        // the local store currently holds for the town.
        if (tripTown != null) {
            lstNotes = new DNote(this).list(tripTown.getIdTriptown());

            adapter = new NotesAdapter(this, new DGardeBexUser(this).get(), lstNotes);

            lvNotes.setAdapter(adapter);
            lvNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The note is read from the tapped row's view tag rather than by position from
                    // lstNotes.
                    Note note = (Note) view.getTag();
                    Intent intent = new Intent(NotesListActivity.this, NotesActivity.class);
                    intent.putExtra("note", note);
                    startActivity(intent);
                }
            });
        }


    }

    private void loadSpinnerTriptown() {
        spTripTown = (Spinner) findViewById(R.id.spTriptown);
        spTripTown.setAdapter(new GenericSpinnerAdapter(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown,
                lstTripTowns, Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf")));
        spTripTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows without a tag are skipped, which leaves the previous town and list in
                // place.
                if (view.getTag() != null) {
                    tripTown = (TripTown) view.getTag();
                    loadListViewNotes();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private class GetNotes extends AsyncTask<Void, Boolean, Boolean> {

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

            GardeBexUser gardeBexUser = new DGardeBexUser(NotesListActivity.this).get();
            // Without a stored user no request is made and the local data is left unchanged.
            if (gardeBexUser == null)
                return false;

            Services services = new Services(NotesListActivity.this);
            LastUpdate lastUpdate = services.lastUpdateNotes(gardeBexUser);

            if (lastUpdate == null)
                return false;

            // Set only after the server answered, marking that the local note tables are about to
            // be rewritten; onPostExecute clears it.
            updatingData = true;

            // Local notes are replaced only when the server returns at least one note; a null or
            // empty list keeps the existing local data.
            if (lastUpdate.getNotes() != null && !lastUpdate.getNotes().isEmpty()) {
                // Insert notes
                DNote dNote = new DNote(NotesListActivity.this);
                // Cleans the whole notes table before inserting, so notes that the server no
                // longer returns are removed locally.
                dNote.clean(new Note());
                dNote.update(lastUpdate.getNotes(), Action.Insert);

                // Insert images notes
                DImageNote dImageNote = new DImageNote(NotesListActivity.this);
                // Image notes are wiped as well and then rebuilt from the images of each
                // downloaded note, keeping them in step with the notes just inserted.
                dImageNote.clean(new ImageNote());
                for (Note note : lastUpdate.getNotes()) {
                    dImageNote.update(note.getImages(), Action.Insert);
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Boolean unused) {
            super.onPostExecute(unused);
            updatingData = false;
            updating = false;
            // Runs on the UI thread whether or not the download succeeded, so the indicator always
            // stops and the list is always reloaded from the local store.
            swipeLayout.setRefreshing(false);
            if (tripTown != null)
                lstNotes = new DNote(NotesListActivity.this).list(tripTown.getIdTriptown());

            loadListViewNotes();
        }
    }

}
