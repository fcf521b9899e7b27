/*
 * Shows the signed-in user's pending friend requests and friends from the local database, and
 * refreshes both from the web service. onCreate draws the cached rows first, then loadSwipeAction
 * starts a GetFriend task at once and again on each pull-to-refresh. GetFriend reads the owner
 * from DGardeBexUser, fetches friend and request updates through Services, rewrites the DFriend
 * and DRequest tables, and calls loadFriend in onPostExecute to redraw. The task and the UI share
 * two flags: updating stops overlapping refreshes, and updatingData blocks back navigation and
 * friend taps while the tables are rewritten.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DFriend;
import com.gardebex.prtripsland_android.data.base.DRequest;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FriendActivity extends AppCompatActivity {

    private ListView lvFriend;

    private SwipeRefreshLayout swipeLayout;
    /**
     * True from a GetFriend's onPreExecute until its onPostExecute. The refresh listener checks it
     * so that only one GetFriend runs at a time.
     */
    private boolean updating = false;
    /**
     * Set on the background thread just before the tables are cleared, and reset in onPostExecute.
     * While it is true, back presses and friend taps are ignored, so the user cannot leave or open
     * a chat in the middle of a rewrite.
     */
    private boolean updatingData = false;
    private List<Request> lstRequest = new ArrayList();
    private List<Friend> lstFriend = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Friends");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               FriendActivity.this.onBackPressed();
            }
        });

        new Utils(this).setStatusColorBar(R.color.drag_color);

        initComponent();
        // loadFriend runs before loadSwipeAction so the cached rows appear immediately while the
        // first network refresh is still running.
        loadFriend();
        loadSwipeAction();
    }

    private void initComponent() {
        lvFriend = (ListView) this.findViewById(R.id.lvFriend);
    }

    private void loadSwipeAction() {
        swipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!updating) {
                    new GetFriend().execute();
                }
            }
        });

        // On a freshly created screen the layout is not refreshing yet, so the spinner is shown
        // and the first refresh starts without waiting for a pull. GetFriend's onPreExecute then
        // sees it already refreshing and skips this setup.
        if (!swipeLayout.isRefreshing()) {
            // Converts 24 dp to pixels using the screen density, e.g. 48 px at density 2.0; the
            // spinner is drawn that far below the top.
            swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                            .getDisplayMetrics()));
            swipeLayout.setRefreshing(true);
            new GetFriend().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friend, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {
            // The action_done menu item opens SearchFriend to look for new friends.
            Intent intent = new Intent(this, SearchFriend.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadFriend() {

        // Both lists are reread from the local tables, so after a refresh this shows exactly what
        // GetFriend stored.
        lstFriend = new DFriend(this).list();
        lstRequest = new DRequest(this).listFriend();

        LinearLayout lyt = (LinearLayout) this.findViewById(R.id.lytFriend);
        // The container is cleared first so that each reload replaces the rows instead of
        // appending duplicates below the old ones.
        lyt.removeAllViews();
        // Request rows come first and show the receiver's name. They get no tag and no click
        // listener, so tapping them does nothing.
        for (Request request: lstRequest) {

            LinearLayout view = (LinearLayout) this.getLayoutInflater()
                    .inflate(R.layout.list_item_request, lyt, false);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
            tvName.setText(request.getNameUserReceiver());

            lyt.addView(view);
        }

        for (Friend friend: lstFriend) {
            LinearLayout view = (LinearLayout) this.getLayoutInflater()
                    .inflate(R.layout.list_item_friend, lyt, false);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
            tvName.setText(friend.getName());

            try {
                ImageView ivFriend = (ImageView) view.findViewById(R.id.ivFriend);
                // The photo is cropped to a circle at 480 by 480 and cached on disk, and a failed
                // load shows ic_image. The try/catch keeps a failure on one friend's image from
                // stopping the rows after it.
                Glide.with(this)
                        .load(friend.getPhoto())
                        .error(R.mipmap.ic_image)
                        .bitmapTransform(new CropCircleTransformation(this))
                        .override(480, 480)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivFriend);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The tag carries this Friend to onClickListener, which reads it back to start the
            // chat.
            view.setTag(friend);
            view.setOnClickListener(onClickListener);

            lyt.addView(view);
        }

    }

    public void onBackPressed() {
        // While updatingData is set the back press is swallowed instead of finishing. The toolbar
        // arrow also goes through here.
        if (updatingData) return;
        finish();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (updatingData) return;

            Friend friend = (Friend) v.getTag();
            Intent intent = new Intent(FriendActivity.this, ConversationActivity.class);
            // The user id is passed as a string (id 42 becomes "42"), together with the friend's
            // name as displayName.
            intent.putExtra("userId", "" + friend.getIdUser());
            intent.putExtra("displayName", friend.getName());
            startActivity(intent);
        }
    };

    private class GetFriend extends AsyncTask<Void, Boolean, Boolean> {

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
            DGardeBexUser ownerDatabase = new DGardeBexUser(FriendActivity.this);
            GardeBexUser owner = ownerDatabase.get();
            // With no stored owner there is nobody to fetch for, so the task ends without touching
            // either table.
            if (owner == null) return false;

            Services services = new Services(FriendActivity.this);
            LastUpdate datas = services.lastUpdateFriend(owner);
            // Friends and requests come from separate calls. Only a missing friend response aborts
            // the task; a missing request response just leaves the request table as it was.
            LastUpdate datasRequest = services.lastUpdateRequest(owner);
            if (datas == null) return false;

            updatingData = true;
            // A table is wiped and refilled whenever the service answered with a list, so an
            // empty list clears it. A failed call (no list) keeps the old rows.
            if (datas.getFriends() != null) {
                DFriend database = new DFriend(FriendActivity.this);
                database.clean(new Friend());
                database.update(datas.getFriends(), Action.Insert);
            }
            if (datasRequest != null && datasRequest.getRequests() != null) {
                DRequest database = new DRequest(FriendActivity.this);
                database.clean(new Request());
                database.update(datasRequest.getRequests(), Action.Insert);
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
            // refresh simply shows the cached rows again.
            loadFriend();
        }
    }
}
