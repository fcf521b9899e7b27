/*
 * Lists the user's groups from the local database, refreshes them from the web service and opens a
 * group chat when a row is tapped. loadGroup binds DGroup's rows to a GroupAdapter, and it runs
 * from onCreate, on every onResume and after each GetGroup finishes. GetGroup is started at once
 * and on every pull-to-refresh. It fetches groups for the stored owner through Services and
 * rewrites the DGroup and DGroupUser tables. The updating flag keeps refreshes from overlapping,
 * and updatingData blocks back navigation and row taps while the tables are rewritten.
 */
package com.gardebex.prtripsland_android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.GroupAdapter;
import com.gardebex.prtripsland_android.data.base.DGroup;
import com.gardebex.prtripsland_android.data.base.DGroupUser;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Group;
import com.gardebex.prtripsland_android.entity.base.GroupUser;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends AppCompatActivity {

    private ListView lvGroup;

    private SwipeRefreshLayout swipeLayout;
    /**
     * True from GetGroup's onPreExecute until its onPostExecute; the refresh listener checks it so
     * that only one GetGroup runs at a time.
     */
    private boolean updating = false;
    /**
     * Set on the background thread just before the tables are cleared and reset in onPostExecute.
     * Back presses and row taps are ignored while it is true.
     */
    private boolean updatingData = false;
    private List<Group> lstGroup = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Group");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               GroupActivity.this.onBackPressed();
            }
        });

        new Utils(this).setStatusColorBar(R.color.drag_color);

        initComponent();
        loadGroup();
        loadSwipeAction();
    }

    private void initComponent() {
        lvGroup = (ListView) this.findViewById(R.id.lvGroup);
    }

    private void loadSwipeAction() {
        swipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!updating) {
                    new GetGroup().execute();
                }
            }
        });

        // On a freshly created screen the spinner is shown and the first refresh starts without
        // waiting for a pull. GetGroup's onPreExecute then skips its own spinner setup because
        // refreshing is already on.
        if (!swipeLayout.isRefreshing()) {
            swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                            .getDisplayMetrics()));
            swipeLayout.setRefreshing(true);
            new GetGroup().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {
            // Opens NewGroupActivity. When the user comes back, onResume reloads the list, so a
            // group saved there appears without a pull.
            Intent intent = new Intent(this, NewGroupActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadGroup() {
        // Each call reads the list fresh from DGroup and installs a new adapter, replacing the
        // previous one along with its data.
        lstGroup = new DGroup(this).list();

        GroupAdapter adapter = new GroupAdapter(this, lstGroup);
        lvGroup.setAdapter(adapter);
        lvGroup.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first launch the local list is read twice
        // before GetGroup finishes.
        super.onResume();
        loadGroup();
    }

    public void onBackPressed() {
        if (updatingData) return;
        finish();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (updatingData) return;

            // Reads the Group from the row view's tag, so each row the adapter builds must carry
            // its Group as a tag or this cast fails. The group's channel value is passed as
            // groupId.
            Group group = (Group) view.getTag();
            Intent intent = new Intent(GroupActivity.this, ConversationActivity.class);
            intent.putExtra("groupId", group.getChannelGroup());
            startActivity(intent);
        }
    };

    private class GetGroup extends AsyncTask<Void, Boolean, Boolean> {

        @Override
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
        protected Boolean doInBackground(Void... params) {
            DGardeBexUser ownerDatabase = new DGardeBexUser(GroupActivity.this);
            GardeBexUser owner = ownerDatabase.get();
            // With no stored owner there is nothing to fetch, so the tables are left untouched.
            if (owner == null) return false;

            Services services = new Services(GroupActivity.this);
            LastUpdate datas = services.lastUpdateGroup(owner);
            if (datas == null) return false;

            updatingData = true;
            // Unlike the friend refresh, an empty group list leaves the cached groups and members
            // in place. Only a non-empty list replaces them.
            if (datas.getGroups() != null && !datas.getGroups().isEmpty()) {
                DGroup database = new DGroup(GroupActivity.this);
                database.clean(new Group());
                database.update(datas.getGroups(), Action.Insert);

                DGroupUser memberDatabase = new DGroupUser(GroupActivity.this);
                // The member table is cleared once, before the loop, so that each group's members
                // are added alongside the others instead of wiping the previous group's rows.
                memberDatabase.clean(new GroupUser());
                for (Group val: datas.getGroups()) {
                    memberDatabase.update(val.getGroupUsers(), Action.Insert);
                }
            }

            // onPostExecute ignores the returned value and resets the flags and redraws in every
            // case.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            updatingData = false;
            updating = false;
            swipeLayout.setRefreshing(false);
            // Redraws from the local tables whether or not the fetch succeeded, so a failed
            // refresh shows the cached groups again.
            loadGroup();
        }
    }
}
