/*
 * Shows the signed-in user's stored friends as a checkable list and creates a named group from the
 * checked ones. Each checkbox keeps lstFriendSelected in step with what is ticked, and tapping the
 * row toggles the same checkbox. The done action checks the name and the selection, then TaskGroup
 * sends them to the server off the main thread, saves the returned group and its members locally,
 * and closes the screen on success. The App Indexing client is built in onCreate, connected in
 * onStart and disconnected in onStop.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DFriend;
import com.gardebex.prtripsland_android.data.base.DGroup;
import com.gardebex.prtripsland_android.data.base.DGroupUser;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.Group;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class NewGroupActivity extends AppCompatActivity {

    private EditText etName;
    /**
     * Replaced from the local friend store on each loadFriend call; lstFriendSelected grows and
     * shrinks only through the checkbox listener and is read by the done check and by TaskGroup.
     */
    private List<Friend> lstFriends = new ArrayList<>();
    private List<Friend> lstFriendSelected = new ArrayList<>();
    private Group group;
    private TableLayout tableLayout;

    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("New Group");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Utils utils = new Utils(this);
        utils.setStatusColorBar(R.color.drag_color);

        // initComponent must run first, because loadFriend adds its rows to tableLayout.
        initComponent();
        loadFriend();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // The name is checked before the friends, so with an empty name and nothing ticked
            // only the name message appears. The text is not trimmed, so a name of spaces passes.
            if (etName.getText().toString().isEmpty()) {
                showDialogNeutral("Group", "Your group need name.");
            } else if (lstFriendSelected.isEmpty()) {
                showDialogNeutral("Group", "Your group need friends.");
            } else {
                new TaskGroup().execute(etName.getText().toString());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initComponent() {
        etName = (EditText) findViewById(R.id.etName);
        tableLayout = (TableLayout) findViewById(R.id.lytTable);
    }

    private void loadFriend() {
        lstFriends = new DFriend(this).list();
        // Clearing first means a repeat call rebuilds the rows rather than adding a second copy of
        // each.
        tableLayout.removeAllViews();
        for (Friend friend : lstFriends) {
            LinearLayout mTableRowLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_friend_group, tableLayout, false);
            mTableRowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView tvFriend = (TextView) mTableRowLayout.findViewById(R.id.tvName);
            tvFriend.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
            tvFriend.setText(friend.getName());

            final CheckBox cbFriend = (CheckBox) mTableRowLayout.findViewById(R.id.cbFriend);
            // The friend travels on the checkbox tag, so one listener shape can find which friend
            // a checkbox belongs to.
            cbFriend.setTag(friend);
            cbFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Friend friend = (Friend) buttonView.getTag();
                    if (isChecked) {
                        // Unticking calls List.remove(Object), which drops the first element equal
                        // to the tagged friend.
                        lstFriendSelected.add(friend);
                    } else lstFriendSelected.remove(friend);
                }
            });

            ImageView ivPhotoFriend = (ImageView) mTableRowLayout.findViewById(R.id.ivFriend);
            // The photo is loaded at 480x480 and cropped to a circle. On a failed load a
            // placeholder image is shown, and caching covers both source and resized images.
            Glide.with(this)
                    .load(friend.getPhoto())
                    .error(R.mipmap.ic_image)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .override(480, 480)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivPhotoFriend);

            mTableRowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling the checkbox fires its change listener, so a row tap updates
                    // lstFriendSelected the same way a direct tick does.
                    cbFriend.setChecked(!cbFriend.isChecked());
                }
            });

            tableLayout.addView(mTableRowLayout);
        }
    }

    /**
     * Builds the App Indexing view action for this page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("NewGroup Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // Paired with the end call in onStop, and it uses the client connected on the line above.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * Runs on a worker thread with the group name as its only parameter and returns whether the
     * group was created and saved.
     */
    private class TaskGroup extends AsyncTask<Object, Boolean, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot act on the screen while the save is running.
            progressDialog = new ProgressDialog(NewGroupActivity.this);
            progressDialog.setMessage("Saving Group...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            GardeBexUser gardeBexUser = new DGardeBexUser(NewGroupActivity.this).get();
            String name = (String) params[0];
            // Without a stored user the task fails before any server call.
            if (gardeBexUser == null) return false;

            // The member ids are sent in the order the friends were ticked.
            Long[] lstIds = new Long[lstFriendSelected.size()];
            for (int i = 0; i < lstFriendSelected.size(); i++) {
                lstIds[i] = lstFriendSelected.get(i).getIdUser();
            }

            Services services = new Services(NewGroupActivity.this);
            Group group = services.group(gardeBexUser, name, lstIds);

            if (group == null) return false;
            else {
                DGroup dGroup = new DGroup(NewGroupActivity.this);
                // The group row is stored first, then the membership rows that came back with it.
                dGroup.update(group, com.gardebex.prtripsland_android.entity.Action.Insert);

                DGroupUser dGroupUser = new DGroupUser(NewGroupActivity.this);
                dGroupUser.update(group.getGroupUsers(), com.gardebex.prtripsland_android.entity.Action.Insert);
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Success closes the screen. Failure leaves it open with the same input so the user
            // can try again.
            if (result) finish();
            else {
                showDialogNeutral("Group", "Error");
            }
        }
    }

    private void showDialogNeutral(String titulo, String mensaje) {
        AlertDialog alertDialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, titulo, mensaje);
        alertDialog.show();
    }

}
