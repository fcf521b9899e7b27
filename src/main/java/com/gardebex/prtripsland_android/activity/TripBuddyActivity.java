package com.gardebex.prtripsland_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.FriendAdapter;
import com.gardebex.prtripsland_android.data.base.DFriend;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.utils.Utils;

/**
 * Lists the stored friends so one can be made a trip buddy of the given trip town. Tapping a friend
 * opens PrivilegeActivity for that friend and town.
 */
public class TripBuddyActivity extends AppCompatActivity {

    private TripTown tripTown;
    private ListView lvFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TripBuddyListActivity passes a null town while none is selected; PrivilegeActivity
        // needs one.
        tripTown = (TripTown) getIntent().getSerializableExtra("triptown");
        if (tripTown == null) {
            Toast.makeText(this, "Select a triptown first", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_trip_buddy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Trip buddy");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        new Utils(this).setStatusColorBar(R.color.drag_color);

        lvFriend = (ListView) findViewById(R.id.lvFriend);
        lvFriend.setAdapter(new FriendAdapter(this, new DFriend(this).list()));
        lvFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // FriendAdapter tags each row with its Friend.
                Friend friend = (Friend) view.getTag();
                Intent intent = new Intent(TripBuddyActivity.this, PrivilegeActivity.class);
                intent.putExtra("friend", friend);
                intent.putExtra("triptown", tripTown);
                startActivity(intent);
                finish();
            }
        });
    }
}
