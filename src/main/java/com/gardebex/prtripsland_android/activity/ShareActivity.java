/*
 * Shows one list that switches between three kinds of shared items stored locally: activities,
 * notes and locations. Each tab button reloads its item type from its data class and swaps the
 * list adapter. It also records the type in itemSelect, then restyles all three buttons so only
 * the chosen one shows its "on" icon and white text. One item click listener serves all three
 * types: it reads itemSelect to know what the tapped row's tag holds and which detail screen to
 * open. The activities tab is loaded when the screen opens.
 */
package com.gardebex.prtripsland_android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.SharedActivityAdapter;
import com.gardebex.prtripsland_android.adapter.listview.SharedLocationAdapter;
import com.gardebex.prtripsland_android.adapter.listview.SharedNoteAdapter;
import com.gardebex.prtripsland_android.data.base.DSharedActivity;
import com.gardebex.prtripsland_android.data.base.DSharedLocation;
import com.gardebex.prtripsland_android.data.base.DSharedNote;
import com.gardebex.prtripsland_android.entity.base.SharedActivity;
import com.gardebex.prtripsland_android.entity.base.SharedLocation;
import com.gardebex.prtripsland_android.entity.base.SharedNote;
import com.gardebex.prtripsland_android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends AppCompatActivity {
    /**
     * Each of these three lists is read again from its data class every time its tab is chosen, so
     * switching back to a tab reloads it.
     */
    private List<SharedActivity> lstShareActivity = new ArrayList<>();
    private List<SharedNote> lstShareNote = new ArrayList<>();
    private List<SharedLocation> lstShareLocation = new ArrayList<>();
    private ListView lvShare;
    private Button btnActivity, btnNote, btnLocation;
    /**
     * 1 means activities, 2 notes and 3 locations. It must match the adapter currently set on
     * lvShare, because onItemClickListener casts the row tag based on this value.
     */
    private int itemSelect = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        //Barra
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Shared Activities");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //Color barra superior
        Utils utils = new Utils(this);
        utils.setStatusColorBar(R.color.drag_color);
        // Must run before loadActivity, which needs lvShare and the listener field in place.
        initComponent();

        // Only the list is loaded at start. The button icons and colours stay as the layout
        // defines them until a tab is tapped.
        loadActivity();
    }

    private void initComponent() {
        lvShare = (ListView) findViewById(R.id.lvShare);

        btnActivity = (Button) findViewById(R.id.btnActivity);

        btnNote = (Button) findViewById(R.id.btnNote);
        btnLocation = (Button) findViewById(R.id.btnLocation);

        btnActivity.setOnClickListener(onClickListenerActivity);
        btnNote.setOnClickListener(onClickListenerNote);
        btnLocation.setOnClickListener(onClickListenerLocation);
    }

    /**
     * The adapter and itemSelect change together, so a click always finds a tag of the type it
     * expects.
     */
    private void loadActivity() {
        lstShareActivity = new DSharedActivity(this).list();
        // Looks up lvShare again. It is the same view that initComponent found.
        lvShare = (ListView) findViewById(R.id.lvShare);
        lvShare.setAdapter(new SharedActivityAdapter(this, lstShareActivity));
        lvShare.setOnItemClickListener(onItemClickListener);
        // Tapping the activities tab again re-queries DSharedActivity and sets this same value.
        itemSelect = 1;
    }

    /**
     * Same pattern as loadActivity, for notes, with itemSelect set to 2.
     */
    private void loadNote() {
        lstShareNote = new DSharedNote(this).list();
        lvShare = (ListView) findViewById(R.id.lvShare);
        lvShare.setAdapter(new SharedNoteAdapter(this, lstShareNote));
        lvShare.setOnItemClickListener(onItemClickListener);
        itemSelect = 2;
    }

    /**
     * Same pattern again, for locations, with itemSelect set to 3.
     */
    private void loadLocation() {
        lstShareLocation = new DSharedLocation(this).list();
        lvShare = (ListView) findViewById(R.id.lvShare);
        lvShare.setAdapter(new SharedLocationAdapter(this, lstShareLocation));
        lvShare.setOnItemClickListener(onItemClickListener);
        itemSelect = 3;
    }

    /**
     * Each tab listener loads its data first, then sets every button's icon and text colour. Icons
     * are reset on all three buttons so that the previous selection is cleared.
     */
    private View.OnClickListener onClickListenerActivity = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadActivity();
            Drawable iconActivity = getResources().getDrawable(R.mipmap.ic_share_activity_on);
            Drawable iconNote = getResources().getDrawable(R.mipmap.ic_share_note_off);
            Drawable iconLocation = getResources().getDrawable(R.mipmap.ic_share_location_off);

            // The second argument is the top drawable, so each icon sits above its button's text.
            btnActivity.setCompoundDrawablesWithIntrinsicBounds(null, iconActivity, null, null);
            btnNote.setCompoundDrawablesWithIntrinsicBounds(null, iconNote, null, null);
            btnLocation.setCompoundDrawablesWithIntrinsicBounds(null, iconLocation, null, null);

            // The selected tab gets white text (#ffffff) and the other two get grey (#808080). The
            // note and location listeners repeat this with the roles swapped.
            btnActivity.setTextColor(Color.parseColor("#ffffff"));
            btnNote.setTextColor(Color.parseColor("#808080"));
            btnLocation.setTextColor(Color.parseColor("#808080"));
        }
    };

    /**
     * The notes tab makes only the note icon "on".
     */
    private View.OnClickListener onClickListenerNote = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadNote();
            Drawable iconActivity = getResources().getDrawable(R.mipmap.ic_share_activity_off);
            Drawable iconNote = getResources().getDrawable(R.mipmap.ic_share_note_on);
            Drawable iconLocation = getResources().getDrawable(R.mipmap.ic_share_location_off);

            btnActivity.setCompoundDrawablesWithIntrinsicBounds(null, iconActivity, null, null);
            btnNote.setCompoundDrawablesWithIntrinsicBounds(null, iconNote, null, null);
            btnLocation.setCompoundDrawablesWithIntrinsicBounds(null, iconLocation, null, null);

            btnNote.setTextColor(Color.parseColor("#ffffff"));
            btnActivity.setTextColor(Color.parseColor("#808080"));
            btnLocation.setTextColor(Color.parseColor("#808080"));
        }
    };

    /**
     * The locations tab makes only the location icon "on".
     */
    private View.OnClickListener onClickListenerLocation = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadLocation();
            Drawable iconActivity = getResources().getDrawable(R.mipmap.ic_share_activity_off);
            Drawable iconNote = getResources().getDrawable(R.mipmap.ic_share_note_off);
            Drawable iconLocation = getResources().getDrawable(R.mipmap.ic_share_location_on);

            btnActivity.setCompoundDrawablesWithIntrinsicBounds(null, iconActivity, null, null);
            btnNote.setCompoundDrawablesWithIntrinsicBounds(null, iconNote, null, null);
            btnLocation.setCompoundDrawablesWithIntrinsicBounds(null, iconLocation, null, null);

            btnLocation.setTextColor(Color.parseColor("#ffffff"));
            btnActivity.setTextColor(Color.parseColor("#808080"));
            btnNote.setTextColor(Color.parseColor("#808080"));
        }
    };

    /**
     * Dispatches on itemSelect to open a detail screen for the tapped row. Any value other than 1
     * to 3 does nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = null;
            switch (itemSelect) {
                case 1:
                    // Passed whole as a Serializable extra under "activity", the key
                    // SharedActivityLoad reads with getSerializable.
                    SharedActivity sharedActivity = (SharedActivity) view.getTag();
                    intent = new Intent(ShareActivity.this, SharedActivityLoad.class);
                    intent.putExtra("activity", sharedActivity);
                    startActivity(intent);
                    break;
                case 2:
                    SharedNote sharedNote = (SharedNote) view.getTag();
                    // The note goes under the key "note" for SharedActivityNote.
                    intent = new Intent(ShareActivity.this, SharedActivityNote.class);
                    intent.putExtra("note", sharedNote);
                    startActivity(intent);
                    break;
                case 3:
                    SharedLocation sharedLocation = (SharedLocation) view.getTag();
                    // Only the coordinates are passed, as "latitude" and "longitude". These are
                    // the same two keys SharedActivityLoad sends to SharedActivityMap.
                    intent = new Intent(ShareActivity.this, SharedActivityMap.class);
                    intent.putExtra("latitude", sharedLocation.getLatitude());
                    intent.putExtra("longitude", sharedLocation.getLongitude());
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Closes the screen. The toolbar's up arrow also routes here through onBackPressed.
     */
    public void onBackPressed() {
        finish();
    }
}
