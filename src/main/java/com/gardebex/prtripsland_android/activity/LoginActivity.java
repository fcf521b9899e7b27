/*
 * Runs the login screen: a user signs in with email and password or through a Facebook login, and
 * the server's snapshot of that user's data is copied into the local database tables before the
 * main screen opens. Button listeners set up in initComponent, and the FacebookCallback registered
 * in loginFacebook, each start one of two AsyncTasks, TaskLogin or TaskLoginFacebook. Each task
 * registers a GCM device id, calls Services on a worker thread, and writes the non-empty sections
 * of the LastUpdate reply through their D helpers. In each task the user field doubles as the
 * success flag: a failed checked insert sets it to null, which skips saving the user row and makes
 * onPostExecute show an error instead of starting MainActivity. The Facebook path depends on
 * onActivityResult passing results to the CallbackManager.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.gardebex.prtripsland_android.App;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DActivity;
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
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.Group;
import com.gardebex.prtripsland_android.entity.base.GroupUser;
import com.gardebex.prtripsland_android.entity.base.ImageNote;
import com.gardebex.prtripsland_android.entity.base.Nation;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.MyCity;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.entity.base.Notification;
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
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.entity.ws.User;
import com.gardebex.prtripsland_android.web.Services;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText etEmail, etPassword;
    private Button btnLogin, btnLoginFacebook, btnSignUp;
    private TextView tvForgetPassword;
    private LoginButton loginButton;
    /**
     * Created in loginFacebook and fed by onActivityResult; until loginFacebook runs it is null,
     * which is why onActivityResult checks it.
     */
    private CallbackManager callbackManager;
    /**
     * Shared by registerGCM and both tasks; each task reassigns it on its worker thread whatever
     * registerGCM found.
     */
    private GoogleCloudMessaging gcm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView because the layout being inflated contains
        // the Facebook LoginButton, which needs an initialized SDK when it is created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        // The user helper's onCreate runs with its own connection here, before initComponent wires
        // any button, so it comes before every database write that a task can make.
        DGardeBexUser objDatabase = new DGardeBexUser(this);
        objDatabase.onCreate(objDatabase.getConnection());

        initComponent();
        loginFacebook();
    }

    private void initComponent(){
        etEmail = (EditText)findViewById(R.id.etEmail);
        etPassword = (EditText)findViewById(R.id.etPassword);
        btnLogin = (Button)findViewById(R.id.btnLogin);
        btnLoginFacebook = (Button)findViewById(R.id.btnLoginFacebook);
        btnSignUp = (Button)findViewById(R.id.btnSignUp);
        tvForgetPassword = (TextView)findViewById(R.id.tvForgetPassword);

        // Light face for the two input fields and the forgotten-password link, Bold for the three
        // buttons; createFromAsset builds a new Typeface on each call.
        etEmail.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        etPassword.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        btnLogin.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        btnLoginFacebook.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        btnSignUp.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        tvForgetPassword.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        // The listeners are field initializers, so they already exist when onCreate calls
        // initComponent.
        btnSignUp.setOnClickListener(onClickListenerSignUp);
        btnLogin.setOnClickListener(onClickListenerLogin);
        btnLoginFacebook.setOnClickListener(onClickListenerFacebook);
        tvForgetPassword.setOnClickListener(onClickListenerForgetPassword);
    }

    private void loginFacebook(){
        // Logging out first drops any cached Facebook session, so each time this screen is created
        // the user goes through the Facebook login again and onSuccess receives a fresh token.
        LoginManager.getInstance().logOut();
        loginButton = (LoginButton)findViewById(R.id.login_button);
        loginButton.setReadPermissions("public_profile, email");
        callbackManager = CallbackManager.Factory.create();
        // The callback fires only after onActivityResult hands the login result to
        // callbackManager.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph me request fetches the profile fields; its callback runs once the
                // network call completes, on the main thread, so it can show a dialog or start a
                // task directly.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try{
                            // The token is read from AccessToken rather than from loginResult;
                            // when there is no current token, nothing happens and no message is
                            // shown.
                            AccessToken token = AccessToken.getCurrentAccessToken();
                            if (token != null) {
                                String tokenfb = token.getToken();
                                // The Facebook id is held in password but becomes the fourth task
                                // argument, which TaskLoginFacebook uses only to fetch the profile
                                // picture; the server gets the access token as its password.
                                String password = object.getString("id");
                                String personName = object.getString("name");
                                // email starts empty and is read only when the key exists, because
                                // getString throws JSONException for a missing key and the profile
                                // may lack an email.
                                String email = "";
                                if (object.has("email"))
                                    email = object.getString("email");

                                // Without an email the task is not started and the flow ends at
                                // this dialog; the Facebook session is left open.
                                if (email.isEmpty()) {
                                    AlertDialog dialog = new AlertDialog(LoginActivity.this, AlertDialog.TYPE_NEUTRAL, "Authenticate User", "Your facebook account has no mail");
                                    dialog.show();
                                }
                                else
                                    new TaskLoginFacebook().execute(tokenfb, email, personName, password);
                            }
                        }
                        catch (JSONException exce) {
                            // A missing id or name throws here, and the login ends with only a
                            // printed stack trace and no message to the user.
                            exce.printStackTrace();
                        }
                    }
                });
                // executeAsync returns at once; everything that follows the Graph call happens in
                // onCompleted.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancelling logs out so no partial session is left for the next attempt.
                LoginManager.getInstance().logOut();
                Log.i("Facebook", "Login cancelado");
            }

            @Override
            public void onError(FacebookException exception) {
                // Errors are only printed; the user sees no message and can tap login again.
                exception.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook login results arrive here; without this forwarding the FacebookCallback
        // registered in loginFacebook never fires.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void registerGCM(){
        // gcm is assigned only when checkPlayServices returns true; otherwise it keeps whatever
        // value it had.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
        }
    }

    /**
     * The server sends the user's nations as bare ids: those rows of the nation table are checked.
     */
    private void checkNations(List<Nation> nations) {
        DNation objDNation = new DNation(this);
        // Every server entry is compared with each stored nation, so the work is stored count
        // times server count. Example: stored ids 3, 5, 9 and server ids 5, 9 set isChecked to 1
        // on two rows and write each back. Nothing here sets the flag to 0, and the nation table
        // is neither cleaned nor filled.
        for (Nation nation : objDNation.list())
            for (Nation checked : nations)
                if (checked.getId().equals(nation.getIdNation())) {
                    nation.setIsChecked(1);
                    objDNation.update(nation, Action.Update);
                }
    }

    private boolean checkPlayServices() {
        // result starts true, so an exception thrown by the availability check leaves the method
        // returning true.
        boolean result = true;

        try{
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            // Any code other than SUCCESS returns false, whether or not the user can resolve it.
            if (resultCode != ConnectionResult.SUCCESS) {
                // Recoverable codes get the library's own resolution dialog; codes the user cannot
                // fix get a toast instead.
                if(GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    // PLAY_SERVICES_RESOLUTION_REQUEST is the request code passed to the recovery
                    // dialog, and it comes back through onActivityResult.
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                            App.PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    Toast.makeText(this, "Dispositivo no soportado por el Google Play Services", Toast.LENGTH_LONG).show();
                }
                result = false;
            }
        }catch (Exception exce){
            exce.printStackTrace();
        }

        return result;
    }

    /**
     * Downloads the large profile picture for a Facebook user id from the Graph picture endpoint
     * and decodes it into a Bitmap. The connection blocks, so callers must be off the main thread,
     * as TaskLoginFacebook's doInBackground is. An IOException is printed and null is returned;
     * decodeStream also returns null when the bytes do not decode.
     */
    public static Bitmap getFacebookProfilePicture(String userID){
        URL imageURL = null;
        try {
            imageURL = new URL("https://graph.facebook.com/" + userID + "/picture?type=large");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(imageURL.openConnection().getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Writes the bitmap as PNG into a cache-directory file always named photo and returns that
     * File, so each call overwrites the previous picture. Write failures are only printed; the
     * File is returned in every case.
     */
    private File convertBitmapToFile(Bitmap bmp){
        File filesDir = getCacheDir();
        File imageFile = new File(filesDir, "photo");
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] bitmapdata = bos.toByteArray();

        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates the existing file, so a larger earlier photo leaves no
            // trailing bytes behind the new one.
            fos = new FileOutputStream(imageFile);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException exce) {
            exce.printStackTrace();
        } catch (IOException exce){
            exce.printStackTrace();
        }

        return imageFile;
    }

    private View.OnClickListener onClickListenerSignUp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // SignUpActivity opens on top and this screen stays on the back stack, so returning
            // from sign-up lands here again.
            Intent signUp = new Intent(LoginActivity.this, SignUpActivity.class);
            startActivity(signUp);
        }
    };

    private View.OnClickListener onClickListenerLogin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new TaskLogin is built on every click because an AsyncTask instance can execute
            // only once. The field text is read here, on the main thread, and passed as params so
            // doInBackground never touches the views.
            TaskLogin objTaskLogin = new TaskLogin();
            objTaskLogin.execute(etEmail.getText().toString(), etPassword.getText().toString());
        }
    };

    private View.OnClickListener onClickListenerFacebook = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This button drives LoginManager directly; its result is delivered back through
            // onActivityResult and callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile, email"));
        }
    };

    private View.OnClickListener onClickListenerForgetPassword = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent forgetPassword = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
            startActivity(forgetPassword);
        }
    };

    /**
     * Email-and-password login. The task's fields carry state from doInBackground to
     * onPostExecute, and user is both the value returned and the success flag.
     */
    private class TaskLogin extends AsyncTask<Object, Void, Object>{
        ProgressDialog progressDialog;
        /**
         * Set to null by a failing checked sync step, which prevents the user row from being saved
         * and turns the outcome into the error dialog.
         */
        GardeBexUser user = null;
        LastUpdate lastUpdate = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Loading...");
            // Not cancelable, so the user cannot dismiss it with back while the server calls and
            // database writes are running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The order of params is fixed by onClickListenerLogin: email first, then password.
            String email = (String)params[0];
            String password = (String)params[1];

            // regId stays empty if GCM registration throws, and the login then proceeds with the
            // empty device id.
            String regId = "";
            registerGCM();
            // gcm is fetched again here whatever registerGCM found, so registration is attempted
            // even when checkPlayServices returned false.
            gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
            try {
                // unregister runs before register, so this app's earlier registration is dropped
                // before a new id is requested.
                gcm.unregister();
                regId = gcm.register("YOUR_GCM_SENDER_ID");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A null user means the server rejected the login or the call failed; all of the sync
            // below is skipped and null is returned.
            user = new Services(LoginActivity.this).login(email, password, regId);
            if (user != null){
                // lastUpdate fetches the user's full data snapshot. If it is null, no table is
                // touched, but the user is still saved and the login succeeds.
                lastUpdate = new Services(LoginActivity.this).lastUpdate(user);
                if (lastUpdate != null){
                    // Each section below follows one rule: null or empty leaves its table as it
                    // is; otherwise the table is cleaned and refilled, and a failed insert sets
                    // user to null while later sections still run. Example: journeys succeed and
                    // flags fail, so journeys are replaced, flags are cleaned, and the login ends
                    // in the error dialog without a new user row.
                    if (lastUpdate.getNations() != null && !lastUpdate.getNations().isEmpty()) {
                        checkNations(lastUpdate.getNations());
                    }

                    if (lastUpdate.getJourneys() != null && !lastUpdate.getJourneys().isEmpty()){
                        DJourney objDJourney = new DJourney(LoginActivity.this);
                        objDJourney.clean(new Journey());
                        if (!objDJourney.update(lastUpdate.getJourneys(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getTriptowns() != null && !lastUpdate.getTriptowns().isEmpty()){
                        DTriptown objDTriptown = new DTriptown(LoginActivity.this);
                        objDTriptown.clean(new TripTown());
                        if (!objDTriptown.update(lastUpdate.getTriptowns(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getFlagships() != null && !lastUpdate.getFlagships().isEmpty()) {
                        DFlagship objDFlagship = new DFlagship(LoginActivity.this);
                        objDFlagship.clean(new Flagship());
                        if (!objDFlagship.update(lastUpdate.getFlagships(), Action.Insert))
                            user = null;
                    }

                    // mycity is a single object rather than a list, so only null is tested and
                    // update receives that one entity.
                    if (lastUpdate.getMycity() != null) {
                        DMyCity objDMyCity = new DMyCity(LoginActivity.this);
                        objDMyCity.clean(new MyCity());
                        if (!objDMyCity.update(lastUpdate.getMycity(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getFlags() != null && !lastUpdate.getFlags().isEmpty()) {
                        DFlag objDFlag = new DFlag(LoginActivity.this);
                        objDFlag.clean(new Flag());
                        if (!objDFlag.update(lastUpdate.getFlags(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getTags() != null && !lastUpdate.getTags().isEmpty()) {
                        DTag objDTag = new DTag(LoginActivity.this);
                        objDTag.clean(new Tag());
                        if (!objDTag.update(lastUpdate.getTags(), Action.Insert))
                            user = null;

                        // Categories are cleaned once, before the loop, so those of every tag
                        // accumulate; cleaning inside the loop would keep only the last tag's
                        // categories.
                        DTagCategory objDTagCategory = new DTagCategory(LoginActivity.this);
                        objDTagCategory.clean(new TagCategory());
                        for (Tag objTag : lastUpdate.getTags())
                            if (!objDTagCategory.update(objTag.getTagCategories(), Action.Insert))
                                user = null;
                    }

                    if (lastUpdate.getActivities() != null && !lastUpdate.getActivities().isEmpty()) {
                        DActivity objDActivity = new DActivity(LoginActivity.this);
                        objDActivity.clean(new Activity());
                        if (!objDActivity.update(lastUpdate.getActivities(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getFriends() != null && !lastUpdate.getFriends().isEmpty()) {
                        DFriend objDFriend = new DFriend(LoginActivity.this);
                        objDFriend.clean(new Friend());
                        if (!objDFriend.update(lastUpdate.getFriends(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getGroups() != null && !lastUpdate.getGroups().isEmpty()) {
                        DGroup objDGroup = new DGroup(LoginActivity.this);
                        objDGroup.clean(new Group());
                        if (!objDGroup.update(lastUpdate.getGroups(), Action.Insert))
                            user = null;

                        // Group users come nested in each group and follow the same
                        // clean-once-then-append order as tag categories.
                        DGroupUser objDGroupUser = new DGroupUser(LoginActivity.this);
                        objDGroupUser.clean(new GroupUser());
                        for (Group objGroup : lastUpdate.getGroups())
                            if (!objDGroupUser.update(objGroup.getGroupUsers(), Action.Insert))
                                user = null;
                    }

                    if (lastUpdate.getNotes() != null && !lastUpdate.getNotes().isEmpty()) {
                        DNote objDNote = new DNote(LoginActivity.this);
                        objDNote.clean(new Note());
                        if (!objDNote.update(lastUpdate.getNotes(), Action.Insert))
                            user = null;

                        // Image-note inserts are not checked, so they cannot fail the login; notes
                        // with a null or empty image list are skipped.
                        DImageNote objDImageNote = new DImageNote(LoginActivity.this);
                        objDImageNote.clean(new ImageNote());
                        for (Note objNote : lastUpdate.getNotes())
                            if (objNote.getImages() != null && objNote.getImages().size() > 0)
                                objDImageNote.update(objNote.getImages(), Action.Insert);
                    }

                    if (lastUpdate.getTripbuddies() != null && !lastUpdate.getTripbuddies().isEmpty()) {
                        DTripBuddy objDTripBuddy = new DTripBuddy(LoginActivity.this);
                        objDTripBuddy.clean(new TripBuddy());
                        if (!objDTripBuddy.update(lastUpdate.getTripbuddies(), Action.Insert))
                            user = null;

                        // Privileges are nested in each trip buddy and, unlike image notes, a
                        // failed insert here does fail the login.
                        DPrivilege objDPrivilege = new DPrivilege(LoginActivity.this);
                        objDPrivilege.clean(new Privilege());
                        for (TripBuddy objTripBuddy : lastUpdate.getTripbuddies())
                            if (!objDPrivilege.update(objTripBuddy.getPrivileges(), Action.Insert))
                                user = null;
                    }

                    if (lastUpdate.getRequests() != null && !lastUpdate.getRequests().isEmpty()) {
                        DRequest objDRequest = new DRequest(LoginActivity.this);
                        objDRequest.clean(new Request());
                        if (!objDRequest.update(lastUpdate.getRequests(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getNotifications() != null && !lastUpdate.getNotifications().isEmpty()) {
                        DNotification objDNotification = new DNotification(LoginActivity.this);
                        objDNotification.clean(new Notification());
                        if (!objDNotification.update(lastUpdate.getNotifications(), Action.Insert))
                            user = null;
                    }

                    // Shared entries form one mixed list dispatched by runtime type. Unlike the
                    // sections above, no table is cleaned first and no result is checked; entities
                    // of any other type are skipped.
                    if (lastUpdate.getShared() != null && !lastUpdate.getShared().isEmpty()){
                        for(Entity objEntity : lastUpdate.getShared()){
                           if (objEntity instanceof SharedActivity){
                               DSharedActivity objDSharedActivity = new DSharedActivity(LoginActivity.this);
                               objDSharedActivity.update((SharedActivity)objEntity, Action.Insert);
                           }
                            else if (objEntity instanceof SharedLocation){
                               DSharedLocation objDSharedLocation = new DSharedLocation(LoginActivity.this);
                               objDSharedLocation.update((SharedLocation)objEntity, Action.Insert);
                           }
                            else if (objEntity instanceof SharedNote){
                               DSharedNote objDSharedNote = new DSharedNote(LoginActivity.this);
                               objDSharedNote.update((SharedNote)objEntity, Action.Insert);

                               // A shared note's images go through DImages, a different helper
                               // from the DImageNote used for the user's own notes.
                               DImages objDImages = new DImages(LoginActivity.this);
                               objDImages.update(((SharedNote)objEntity).getImages(), Action.Insert);
                           }
                        }
                    }
                }

                // Runs only when login succeeded and no checked step failed: the user table is
                // cleaned and the new user inserted.
                if (user != null){
                    DGardeBexUser objDGardeBexUser = new DGardeBexUser(LoginActivity.this);
                    objDGardeBexUser.clean(new GardeBexUser());
                    objDGardeBexUser.update(user, Action.Insert);
                }
            }

            return user;
        }

        @Override
        protected void onPostExecute(Object objObject) {
            super.onPostExecute(objObject);

            // isShowing keeps dismiss from being called on a dialog that is no longer shown.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // objObject is the value returned by doInBackground.
            if (objObject != null){
                Intent objIntent = new Intent(LoginActivity.this, MainActivity.class);
                // GardeBexUser travels through putExtra, so it must remain Serializable or
                // Parcelable. objObject and user hold the same reference here.
                objIntent.putExtra("user", user);
                startActivity(objIntent);
                // finish removes this screen, so going back from MainActivity does not return to
                // the login form.
                finish();
            }
            else {
                // One generic message covers both a rejected login and a failed sync; the form
                // stays open for another attempt.
                AlertDialog dialog = new AlertDialog(LoginActivity.this, AlertDialog.TYPE_NEUTRAL, "Authenticate User", "Error");
                dialog.show();
            }
        }
    }

    /**
     * Facebook variant of TaskLogin: the GCM step, LastUpdate sync and final user save are the
     * same, but the user comes from registryFacebook with a ws User built from the Facebook
     * profile.
     */
    private class TaskLoginFacebook extends AsyncTask<Object, Void, Object>{
        ProgressDialog progressDialog;
        GardeBexUser user = null;
        LastUpdate lastUpdate = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Argument order is set in onCompleted: access token, email, name, Facebook id.
            String token = (String)params[0];
            String email = (String)params[1];
            String name = (String)params[2];
            String facebookID = (String)params[3];

            String regId = "";
            registerGCM();
            gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
            try {
                gcm.unregister();
                regId = gcm.register("YOUR_GCM_SENDER_ID");
            } catch (IOException e) {
                e.printStackTrace();
            }

            User objWsUser = new User();
            // The auth value tells the server what password holds: here the Facebook access token,
            // with the email as username.
            objWsUser.setAuth("facebook");
            objWsUser.setUsername(email);
            objWsUser.setName(name);
            // Both the picture download and the cache-file write run here on the worker thread,
            // before the request is sent.
            objWsUser.setPhoto(convertBitmapToFile(getFacebookProfilePicture(facebookID)));
            objWsUser.setPassword(token);
            // typeDevice and tokenDevice tie the account to this device's GCM id, which is empty
            // if registration threw.
            objWsUser.setTypeDevice("android");
            objWsUser.setTokenDevice(regId);

            Services objServices = new Services(LoginActivity.this);
            // A null result skips the whole sync and leads to the logout and error dialog in
            // onPostExecute.
            user = objServices.registryFacebook(objWsUser);
            if (user != null){
                lastUpdate = new Services(LoginActivity.this).lastUpdate(user);
                if (lastUpdate != null){
                    // Sections follow the same rules as in TaskLogin: null or empty leaves a table
                    // untouched, a failed checked insert sets user to null, and later sections
                    // still run.
                    if (lastUpdate.getNations() != null && !lastUpdate.getNations().isEmpty()) {
                        checkNations(lastUpdate.getNations());
                    }

                    if (lastUpdate.getJourneys() != null && !lastUpdate.getJourneys().isEmpty()){
                        DJourney objDJourney = new DJourney(LoginActivity.this);
                        objDJourney.clean(new Journey());
                        if (!objDJourney.update(lastUpdate.getJourneys(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getTriptowns() != null && !lastUpdate.getTriptowns().isEmpty()){
                        DTriptown objDTriptown = new DTriptown(LoginActivity.this);
                        objDTriptown.clean(new TripTown());
                        if (!objDTriptown.update(lastUpdate.getTriptowns(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getFlagships() != null && !lastUpdate.getFlagships().isEmpty()) {
                        DFlagship objDFlagship = new DFlagship(LoginActivity.this);
                        objDFlagship.clean(new Flagship());
                        if (!objDFlagship.update(lastUpdate.getFlagships(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getMycity() != null) {
                        DMyCity objDMyCity = new DMyCity(LoginActivity.this);
                        objDMyCity.clean(new MyCity());
                        if (!objDMyCity.update(lastUpdate.getMycity(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getFlags() != null && !lastUpdate.getFlags().isEmpty()) {
                        DFlag objDFlag = new DFlag(LoginActivity.this);
                        objDFlag.clean(new Flag());
                        if (!objDFlag.update(lastUpdate.getFlags(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getTags() != null && !lastUpdate.getTags().isEmpty()) {
                        DTag objDTag = new DTag(LoginActivity.this);
                        objDTag.clean(new Tag());
                        if (!objDTag.update(lastUpdate.getTags(), Action.Insert))
                            user = null;

                        // As in TaskLogin, categories are cleaned once so every tag's categories
                        // accumulate.
                        DTagCategory objDTagCategory = new DTagCategory(LoginActivity.this);
                        objDTagCategory.clean(new TagCategory());
                        for (Tag objTag : lastUpdate.getTags())
                            if (!objDTagCategory.update(objTag.getTagCategories(), Action.Insert))
                                user = null;
                    }

                    if (lastUpdate.getActivities() != null && !lastUpdate.getActivities().isEmpty()) {
                        DActivity objDActivity = new DActivity(LoginActivity.this);
                        objDActivity.clean(new Activity());
                        if (!objDActivity.update(lastUpdate.getActivities(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getFriends() != null && !lastUpdate.getFriends().isEmpty()) {
                        DFriend objDFriend = new DFriend(LoginActivity.this);
                        objDFriend.clean(new Friend());
                        if (!objDFriend.update(lastUpdate.getFriends(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getGroups() != null && !lastUpdate.getGroups().isEmpty()) {
                        DGroup objDGroup = new DGroup(LoginActivity.this);
                        objDGroup.clean(new Group());
                        if (!objDGroup.update(lastUpdate.getGroups(), Action.Insert))
                            user = null;

                        DGroupUser objDGroupUser = new DGroupUser(LoginActivity.this);
                        objDGroupUser.clean(new GroupUser());
                        for (Group objGroup : lastUpdate.getGroups())
                            if (!objDGroupUser.update(objGroup.getGroupUsers(), Action.Insert))
                                user = null;
                    }

                    if (lastUpdate.getNotes() != null && !lastUpdate.getNotes().isEmpty()) {
                        DNote objDNote = new DNote(LoginActivity.this);
                        objDNote.clean(new Note());
                        if (!objDNote.update(lastUpdate.getNotes(), Action.Insert))
                            user = null;

                        // Image-note results are ignored here too, so a failure does not affect
                        // the outcome.
                        DImageNote objDImageNote = new DImageNote(LoginActivity.this);
                        objDImageNote.clean(new ImageNote());
                        for (Note objNote : lastUpdate.getNotes())
                            if (objNote.getImages() != null && objNote.getImages().size() > 0)
                                objDImageNote.update(objNote.getImages(), Action.Insert);
                    }

                    if (lastUpdate.getTripbuddies() != null && !lastUpdate.getTripbuddies().isEmpty()) {
                        DTripBuddy objDTripBuddy = new DTripBuddy(LoginActivity.this);
                        objDTripBuddy.clean(new TripBuddy());
                        if (!objDTripBuddy.update(lastUpdate.getTripbuddies(), Action.Insert))
                            user = null;

                        DPrivilege objDPrivilege = new DPrivilege(LoginActivity.this);
                        objDPrivilege.clean(new Privilege());
                        for (TripBuddy objTripBuddy : lastUpdate.getTripbuddies())
                            if (!objDPrivilege.update(objTripBuddy.getPrivileges(), Action.Insert))
                                user = null;
                    }

                    if (lastUpdate.getRequests() != null && !lastUpdate.getRequests().isEmpty()) {
                        DRequest objDRequest = new DRequest(LoginActivity.this);
                        objDRequest.clean(new Request());
                        if (!objDRequest.update(lastUpdate.getRequests(), Action.Insert))
                            user = null;
                    }

                    if (lastUpdate.getNotifications() != null && !lastUpdate.getNotifications().isEmpty()) {
                        DNotification objDNotification = new DNotification(LoginActivity.this);
                        objDNotification.clean(new Notification());
                        if (!objDNotification.update(lastUpdate.getNotifications(), Action.Insert))
                            user = null;
                    }

                    // Shared entities are inserted by runtime type with no clean and no result
                    // check, as in TaskLogin.
                    if (lastUpdate.getShared() != null && !lastUpdate.getShared().isEmpty()) {
                        for (Entity objEntity : lastUpdate.getShared()) {
                            if (objEntity instanceof SharedActivity) {
                                DSharedActivity objDSharedActivity = new DSharedActivity(LoginActivity.this);
                                objDSharedActivity.update((SharedActivity) objEntity, Action.Insert);
                            } else if (objEntity instanceof SharedLocation) {
                                DSharedLocation objDSharedLocation = new DSharedLocation(LoginActivity.this);
                                objDSharedLocation.update((SharedLocation) objEntity, Action.Insert);
                            } else if (objEntity instanceof SharedNote) {
                                DSharedNote objDSharedNote = new DSharedNote(LoginActivity.this);
                                objDSharedNote.update((SharedNote) objEntity, Action.Insert);

                                DImages objDImages = new DImages(LoginActivity.this);
                                objDImages.update(((SharedNote) objEntity).getImages(), Action.Insert);
                            }
                        }
                    }
                }

                // The user row is written only if every checked step succeeded.
                if (user != null){
                    DGardeBexUser objDGardeBexUser = new DGardeBexUser(LoginActivity.this);
                    objDGardeBexUser.clean(new GardeBexUser());
                    objDGardeBexUser.update(user, Action.Insert);

                }
            }

            return user;
        }

        @Override
        protected void onPostExecute(Object objObject) {
            super.onPostExecute(objObject);

            // Dismissed without the isShowing check that TaskLogin makes.
            progressDialog.dismiss();

            if (objObject != null){
                Intent objIntent = new Intent(LoginActivity.this, MainActivity.class);
                // GardeBexUser must remain Serializable or Parcelable to pass through putExtra.
                objIntent.putExtra("user", user);
                startActivity(objIntent);
                finish();
            }
            else {
                // Logging out on failure clears the Facebook session so the next tap starts a new
                // Facebook login instead of reusing this one.
                LoginManager.getInstance().logOut();
                AlertDialog dialog = new AlertDialog(LoginActivity.this, AlertDialog.TYPE_NEUTRAL, "Authenticate User", "Error");
                dialog.show();
            }
        }
    }
}
