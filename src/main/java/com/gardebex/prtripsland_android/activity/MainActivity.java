/*
 * Hosts the app's home screen: a bottom bar swaps four reusable fragments into one container and
 * recolours the toolbar, status bar and drawer header to match, while a toolbar spinner holds the
 * journey the other screens work on. onCreate builds the fragments, toolbar, drawer and spinner,
 * sends the user to the nations or city setup screens when those are still empty, and logs the
 * user into the Beltabex chat, which then registers push notifications. onResume reloads the
 * drawer header and the journey list each time the screen returns. The drawer menu opens the other
 * screens, passing the current journey where needed, and its logout entry calls the server before
 * wiping every local table and returning to LoginActivity.
 */
package com.gardebex.prtripsland_android.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beltabex.mobicomkit.Beltabex;
import com.beltabex.mobicomkit.BeltabexClient;
import com.beltabex.mobicomkit.api.account.register.RegistrationResponse;
import com.beltabex.mobicomkit.api.account.user.PushNotificationTask;
import com.beltabex.mobicomkit.api.account.user.User;
import com.beltabex.mobicomkit.api.account.user.UserLoginTask;
import com.beltabex.mobicomkit.uiwidgets.BeltabexSetting;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.data.base.DActivity;
import com.gardebex.prtripsland_android.data.base.DAlarm;
import com.gardebex.prtripsland_android.data.base.DFlag;
import com.gardebex.prtripsland_android.data.base.DFlagship;
import com.gardebex.prtripsland_android.data.base.DFriend;
import com.gardebex.prtripsland_android.data.base.DGroup;
import com.gardebex.prtripsland_android.data.base.DGroupUser;
import com.gardebex.prtripsland_android.data.base.DImageNote;
import com.gardebex.prtripsland_android.data.base.DImages;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DMyCity;
import com.gardebex.prtripsland_android.data.base.DNation;
import com.gardebex.prtripsland_android.data.base.DNote;
import com.gardebex.prtripsland_android.data.base.DNotification;
import com.gardebex.prtripsland_android.data.base.DPathRoute;
import com.gardebex.prtripsland_android.data.base.DPrivilege;
import com.gardebex.prtripsland_android.data.base.DRequest;
import com.gardebex.prtripsland_android.data.base.DSharedActivity;
import com.gardebex.prtripsland_android.data.base.DSharedLocation;
import com.gardebex.prtripsland_android.data.base.DSharedNote;
import com.gardebex.prtripsland_android.data.base.DTag;
import com.gardebex.prtripsland_android.data.base.DTagCategory;
import com.gardebex.prtripsland_android.data.base.DTripBuddy;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Alarm;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.Group;
import com.gardebex.prtripsland_android.entity.base.GroupUser;
import com.gardebex.prtripsland_android.entity.base.ImageNote;
import com.gardebex.prtripsland_android.entity.base.Images;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.MyCity;
import com.gardebex.prtripsland_android.entity.base.Nation;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.entity.base.Notification;
import com.gardebex.prtripsland_android.entity.base.PathRoute;
import com.gardebex.prtripsland_android.entity.base.Privilege;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.SharedActivity;
import com.gardebex.prtripsland_android.entity.base.SharedLocation;
import com.gardebex.prtripsland_android.entity.base.SharedNote;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.TagCategory;
import com.gardebex.prtripsland_android.entity.base.TripBuddy;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.fragment.BagFragment;
import com.gardebex.prtripsland_android.fragment.DragFragment;
import com.gardebex.prtripsland_android.fragment.FlagFragment;
import com.gardebex.prtripsland_android.fragment.TagFragment;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView tvHeaderTitle;
    /**
     * Mirrors whether the start drawer is open; the toolbar button re-reads it from the drawer
     * before each toggle.
     */
    private boolean isOpenDrawerLayout = false;
    /**
     * The four fragments are built once in onCreate and reused by every tab switch, so each tab
     * gets the same instance back.
     */
    private FlagFragment flagFragment;
    private TagFragment tagFragment;
    private BagFragment bagFragment;
    private DragFragment dragFragment;

    /**
     * Working journey read by getJourney; set by the spinner listener and again in onResume.
     */
    private Journey journey;
    private GardeBexUser gardeBexUser;
    private Spinner spJourney;
    private GenericSpinnerAdapter adapter;
    /**
     * The same list object is handed to the spinner adapter, so it is only ever cleared and
     * refilled in place; position 0 always holds the My City journey.
     */
    private List<Journey> lstJourneys = new ArrayList<>();
    /**
     * Used as the journey whenever a selected row carries no Journey tag.
     */
    private Journey journeyMycity;
    /**
     * Tab number from 1 to 4 set by the tab listener and read by the info button; it starts at 1,
     * the flag tab.
     */
    private int index = 1;
    /**
     * Time in milliseconds of the last back press; starts at 0, so the first press never exits.
     */
    private long back_pressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        flagFragment = new FlagFragment();
        tagFragment = new TagFragment();
        bagFragment = new BagFragment();
        dragFragment = new DragFragment();

        prepareToolbar();
        prepareDrawer();

        BottomBar bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        bottomBar.setOnTabSelectListener(onTabSelectListener);

        // The launching intent must carry a serialized GardeBexUser under "user"; registerChat
        // reads its id, name, email and photo.
        gardeBexUser = (GardeBexUser) getIntent().getExtras().getSerializable("user");

        List<Nation> lstNations = new DNation(this).listChecked();

        // Only a non-null, empty list of checked nations sends the user to pick nations.
        if (lstNations != null && lstNations.isEmpty()) {
            startActivity(new Intent(this, NationsActivity.class));
        }

        MyCity myCity = new DMyCity(this).get();

        // DMyCity.get() must return an object; a null id means no home city yet, so the city
        // picker opens.
        if (myCity.getIdMyCity() == null) {
            startActivity(new Intent(this, MyCityActivity.class));
        }
        // loadSpinner must run here because onResume, which follows onCreate, uses both adapter
        // and spJourney.
        loadSpinner();

        registerChat();

        startActivity(new Intent(this,ActivityWelcome.class));

        // The maps draw markers and take taps only with location allowed, so it is asked for here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the drawer header, so a profile edited in UpdateUserActivity shows on return.
        prepareDrawer();
        // Rebuilds the list in the same order as loadSpinner, My City first, so positions match
        // what the spinner showed before.
        lstJourneys.clear();
        journeyMycity = new DJourney(this).journeyMyCity();
        lstJourneys.add(journeyMycity);
        lstJourneys.addAll(new DJourney(this).listJourney());
        adapter.notifyDataSetChanged();
        // Every row has id 0, so the listener is not told when the same position holds a new
        // journey (a My City just set): the working journey is read back from the spinner's
        // position, kept inside the list when the chosen journey was deleted.
        journey = lstJourneys.get(Math.min(spJourney.getSelectedItemPosition(), lstJourneys.size() - 1));
    }

    /**
     * Each branch does the same four steps with its own colour and tab number; tab ids with no
     * case still commit an empty transaction.
     */
    private OnTabSelectListener onTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelected(@IdRes int tabId) {

            FragmentTransaction fts = getSupportFragmentManager().beginTransaction();

            switch (tabId) {
                case R.id.tab_flag:
                    fts.replace(R.id.contentContainer, flagFragment);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.flag_color));
                    new Utils(MainActivity.this).setStatusColorBar(R.color.flag_color);
                    tvHeaderTitle.setBackgroundResource(R.color.flag_color);
                    index = 1;
                    break;
                case R.id.tab_tag:
                    fts.replace(R.id.contentContainer, tagFragment);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.tag_color));
                    new Utils(MainActivity.this).setStatusColorBar(R.color.tag_color);
                    tvHeaderTitle.setBackgroundResource(R.color.tag_color);
                    index = 2;
                    break;
                case R.id.tab_bag:
                    fts.replace(R.id.contentContainer, bagFragment);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.bag_color));
                    new Utils(MainActivity.this).setStatusColorBar(R.color.bag_color);
                    tvHeaderTitle.setBackgroundResource(R.color.bag_color);
                    index = 3;
                    break;
                case R.id.tab_drag:
                    fts.replace(R.id.contentContainer, dragFragment);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.drag_color));
                    new Utils(MainActivity.this).setStatusColorBar(R.color.drag_color);
                    tvHeaderTitle.setBackgroundResource(R.color.drag_color);
                    index = 4;
                    break;
            }
            // Committing once after the switch applies whichever replace the matching branch
            // queued.
            fts.commit();
        }
    };

    private void loadSpinner() {

        // The journey rows are loaded before the adapter is built, so the spinner shows them on
        // first layout.
        journeyMycity = new DJourney(this).journeyMyCity();
        lstJourneys.add(journeyMycity);
        lstJourneys.addAll(new DJourney(this).listJourney());

        spJourney = (Spinner) findViewById(R.id.spJourney);
        adapter = new GenericSpinnerAdapter(this, R.layout.spinner_item_journey,
                R.layout.spinner_item_journey_dropdown, lstJourneys,
                Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        spJourney.setAdapter(adapter);

        spJourney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The row view's tag is taken as the journey; with no view or no tag the My City
                // journey is used.
                if (view != null && view.getTag() != null) {
                    journey = (Journey) view.getTag();
                } else {
                    journey = journeyMycity;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Each pass calls setSelection, so only the final pass counts: the spinner ends on the
        // last index if the last row is the current journey object (compared by reference), and on
        // 0 otherwise.
        for(int index = 0; index < lstJourneys.size(); index++){
            if (lstJourneys.get(index) == journey){
                spJourney.setSelection(index);
            } else {
                spJourney.setSelection(0);
            }
        }
    }

    /**
     * Logs the stored user into the Beltabex chat with the app's own user id, name, email and
     * photo; push registration only follows a successful login.
     */
    public void registerChat() {

        UserLoginTask.TaskListener listener = new UserLoginTask.TaskListener() {

            @Override
            public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                registerNotification();
            }

            @Override
            public void onFailure(RegistrationResponse registrationResponse, Exception exception) {

            }
        };

        User user = new User();
        user.setUserId(String.valueOf(gardeBexUser.getIdUser()));
        user.setDisplayName(gardeBexUser.getName());
        user.setEmail(gardeBexUser.getEmail());
        user.setAuthenticationTypeId(User.AuthenticationType.BELTABEX.getValue());
        user.setPassword("");
        user.setImageLink(gardeBexUser.getPhoto());

        new UserLoginTask(user, listener, this).execute((Void) null);

    }

    /**
     * Runs only from the login success callback, because push registration needs the chat user
     * that login creates.
     */
    private void registerNotification() {

        BeltabexClient.getInstance(this).setContextBasedChat(true).setHandleDial(true);

        Map<BeltabexSetting.RequestCode, String> activityCallbacks = new HashMap<BeltabexSetting.RequestCode, String>();
        // Points the chat library's USER_LOOUT callback at LoginActivity by class name.
        activityCallbacks.put(BeltabexSetting.RequestCode.USER_LOOUT, LoginActivity.class.getName());
        BeltabexSetting.getInstance(this).setActivityCallbacks(activityCallbacks);

        PushNotificationTask.TaskListener pushNotificationTaskListener =
                new PushNotificationTask.TaskListener() {

                    @Override
                    public void onSuccess(RegistrationResponse registrationResponse) {

                    }

                    @Override
                    public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                    }
                };

        // Registers this device's Beltabex registration id for push; both outcomes are left
        // without further steps.
        PushNotificationTask pushNotificationTask = new PushNotificationTask(Beltabex.getInstance(this).getDeviceRegistrationId(), pushNotificationTaskListener, this);
        pushNotificationTask.execute((Void) null);
    }

    /**
     * The journey selected in the spinner. Callers pass this value straight into intent extras.
     */
    public Journey getJourney() {
        return journey;
    }

    /**
     * Makes the toolbar the action bar with an empty title, and wires its two image buttons: one
     * toggles the drawer, the other shows the current tab's tutorial.
     */
    private void prepareToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ImageView backButton = (ImageView) findViewById(R.id.toolbar_home_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read back from the drawer, so a swipe or an outside tap that
                // opened or closed it counts too.
                isOpenDrawerLayout = drawerLayout.isDrawerOpen(Gravity.START);
                if (isOpenDrawerLayout) {
                    drawerLayout.closeDrawers();
                    isOpenDrawerLayout = false;
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                    isOpenDrawerLayout = true;
                }
            }
        });
        getSupportActionBar().setTitle("");
        ImageView infoButton = (ImageView) findViewById(R.id.toolbar_info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // index is 1 to 4 only as set by the tab listener; any other value shows nothing.
                switch (index) {
                    case 1:
                        flagFragment.showTutorial();
                        break;
                    case 2:
                        tagFragment.showTutorial();
                        break;
                    case 3:
                        bagFragment.showTutorial();
                        break;
                    case 4:
                        dragFragment.showTutorial();
                        break;
                }
            }
        });
    }

    /**
     * Called from both onCreate and onResume, so the listener, header height, typeface and user
     * details are set again on each return.
     */
    private void prepareDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                selectItemNavegation(item);
                // Returning false leaves the tapped item unhighlighted in the drawer, since it
                // opens another screen.
                return false;
            }
        });

        tvHeaderTitle = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvTile);

        ViewGroup.LayoutParams params = tvHeaderTitle.getLayoutParams();
        // Header title height matches the status bar plus the toolbar
        params.height = getStatusBarHeight() + getToolBarHeight();
        tvHeaderTitle.setLayoutParams(params);
        tvHeaderTitle.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Bold.ttf"));

        // Reads the user stored in the local table rather than the intent extra, so edits saved
        // there show in the header.
        GardeBexUser gardeBexUser = new DGardeBexUser(this).get();
        TextView tvName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvName);
        tvName.setText(gardeBexUser.getName());
        TextView tvMail = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvMail);
        tvMail.setText(gardeBexUser.getEmail());
        ImageView ivImagen = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivImagen);

        // Loads the photo as a circle at 480 by 480 pixels, caching both source and result on
        // disk.
        Glide.with(this)
                .load(gardeBexUser.getPhoto())
                .bitmapTransform(new CropCircleTransformation(this))
                .override(480, 480)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivImagen);

        navigationView.getHeaderView(0).findViewById(R.id.ivEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, UpdateUserActivity.class));
            }
        });
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name; it returns 0 when the resource
     * id is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Resolves the theme's actionBarSize in pixels, returning -1 when the attribute is not set;
     * the TypedArray is recycled after the single read.
     */
    public int getToolBarHeight() {
        int[] attrs = new int[]{R.attr.actionBarSize};
        TypedArray ta = this.obtainStyledAttributes(attrs);
        int toolBarHeight = ta.getDimensionPixelSize(0, -1);
        ta.recycle();
        return toolBarHeight;
    }

    /**
     * Maps each drawer entry to its screen; Triptix and the booking screen both receive the
     * current journey under "journey".
     */
    private void selectItemNavegation(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.nations:
                startActivity(new Intent(this, NationsActivity.class));
                break;
            case R.id.mycity:
                startActivity(new Intent(this, MyCityActivity.class));
                break;
            case R.id.triptix:
                Intent intent = new Intent(this, TriptixActivity.class);
                intent.putExtra("journey", getJourney());
                startActivity(intent);
                break;
            case R.id.notifications:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.directbooking:
                Intent intentBooking = new Intent(this, ActivityActivity.class);
                intentBooking.putExtra("journey", getJourney());
                intentBooking.putExtra("url", "http://www.dpbolvw.net/click-PUBLISHER_ID-LINK_ID?url=http%3A%2F%2Fwww.expedia.com");
                startActivity(intentBooking);
                break;
            case R.id.help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.close:
                // Logout runs off the main thread because it calls the server.
                new TaskLogout().execute();
                break;
        }
    }

    /**
     * Shows a blocking progress dialog, calls the server logout for the stored user, then either
     * wipes local data and returns to login or shows an error dialog.
     */
    private class TaskLogout extends AsyncTask<Object, Void, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Logout user...");
            // Not cancelable, so the user cannot act on this screen until onPostExecute dismisses
            // it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            GardeBexUser gardeBexUser = new DGardeBexUser(MainActivity.this).get();
            // Runs on the background thread; the result is handed to onPostExecute on the main
            // thread.
            return new Services(MainActivity.this).logout(gardeBexUser);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressDialog.dismiss();
            if (success) {
                // Local data is wiped before LoginActivity starts, and finish removes this screen
                // so back cannot return to the logged-out session.
                cleanAllData();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            } else {
                // On failure the local data and this screen are left as they were.
                showDialogNeutral("User", "Error logout");
            }
        }
    }

    /**
     * Clears each local table through its DAO, passing a fresh empty entity of that table's type.
     */
    private void cleanAllData() {
        new DGardeBexUser(this).clean(new GardeBexUser());
        new DActivity(this).clean(new Activity());
        new DAlarm(this).clean(new Alarm());
        new DFlag(this).clean(new Flag());
        new DFlagship(this).clean(new Flagship());
        new DFriend(this).clean(new Friend());
        new DGroup(this).clean(new Group());
        new DGroupUser(this).clean(new GroupUser());
        new DImageNote(this).clean(new ImageNote());
        new DImages(this).clean(new Images());
        new DJourney(this).clean(new Journey());
        new DMyCity(this).clean(new MyCity());
        // Nations are not passed to clean; DNation.changeChecked is called instead, and onCreate
        // opens NationsActivity whenever listChecked comes back empty.
        new DNation(this).changeChecked();
        new DNote(this).clean(new Note());
        new DNotification(this).clean(new Notification());
        new DPathRoute(this).clean(new PathRoute());
        new DPrivilege(this).clean(new Privilege());
        new DRequest(this).clean(new Request());
        new DSharedActivity(this).clean(new SharedActivity());
        new DSharedLocation(this).clean(new SharedLocation());
        new DSharedNote(this).clean(new SharedNote());
        new DTag(this).clean(new Tag());
        new DTagCategory(this).clean(new TagCategory());
        new DTripBuddy(this).clean(new TripBuddy());
        new DTriptown(this).clean(new TripTown());
    }

    private void showDialogNeutral(String title, String message) {
        AlertDialog dialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, title, message);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits: a press at 10000 stores 10000, and one at 11500
        // passes since 12000 is greater than 11500.
        if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
        else Toast.makeText(this, "Press again to exit...", Toast.LENGTH_SHORT).show();
        // Stored after every press, exiting or not, so each press starts a new 2000 ms window.
        back_pressed = System.currentTimeMillis();
    }
}
