/*
 * Lets the signed-in user change their name and photo, and saves the server's answer locally.
 * onCreate loads the stored user before building the form, because the form shows that user's name
 * and current photo. Tapping the photo opens an image picker, and the picked image becomes the
 * photo file. The button then starts a background task that sends the name and file, copies the
 * reply's name and photo into the stored user, and rewrites the stored row. On success the screen
 * closes; otherwise it shows an error dialog and stays open.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.User;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Edits the name and photo of the stored user. On success the stored user is replaced and the
 * screen closes; MainActivity shows the new header when it resumes.
 */
public class UpdateUserActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks, so only the picker's result is taken as the new
     * photo.
     */
    private static final int PICK_IMAGE = 1;

    private EditText etName;
    private Button btnUpdate;
    private ImageView ivPhoto;
    /**
     * Null until a picked image resolves to a file path; the update button refuses to send while
     * it is null, and the background task reads it.
     */
    private File photo;
    /**
     * Loaded once in onCreate; the background task overwrites its name and photo before storing it
     * again.
     */
    private GardeBexUser gardeBexUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Profile");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateUserActivity.this.onBackPressed();
            }
        });

        // Must run before initComponent, which reads this user's name and photo to fill the form.
        gardeBexUser = new DGardeBexUser(this).get();
        initComponent();
    }

    private void initComponent() {
        etName = (EditText) findViewById(R.id.etName);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);

        etName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        btnUpdate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));

        etName.setText(gardeBexUser.getName());
        // Shows the stored photo cropped to a circle at 480 by 480, falling back to the
        // placeholder icon when it cannot load.
        Glide.with(this)
                .load(gardeBexUser.getPhoto())
                .error(R.mipmap.ic_image)
                .bitmapTransform(new CropCircleTransformation(this))
                .override(480, 480)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivPhoto);

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any app that returns content of an image type can answer; the chooser lets the
                // user pick which.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select photo"), PICK_IMAGE);
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateUser always sends the photo, so a new one must be picked.
                if (etName.getText().toString().isEmpty() || photo == null) {
                    showDialogNeutral("User", "Name and photo are required.");
                } else {
                    // The name becomes params[0] of doInBackground.
                    new TaskUpdateUser().execute(etName.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the previous photo and preview as they were.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = new Utils().getPath(this, data.getData());
            // When the Uri gives no file path, the earlier choice also stays.
            if (path != null) {
                photo = new File(path);
                Glide.with(this)
                        .load(photo)
                        .bitmapTransform(new CropCircleTransformation(this))
                        .into(ivPhoto);
            }
        }
    }

    private void showDialogNeutral(String title, String message) {
        AlertDialog dialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, title, message);
        dialog.show();
    }

    /**
     * The only parameter is the new name String.
     */
    private class TaskUpdateUser extends AsyncTask<Object, Void, GardeBexUser> {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute on both outcomes.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UpdateUserActivity.this);
            progressDialog.setMessage("Update user...");
            // Not cancelable, so the form cannot be touched while the request runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected GardeBexUser doInBackground(Object... params) {
            User objWsUser = new User();
            objWsUser.setName((String) params[0]);
            objWsUser.setPhoto(photo);

            // Runs off the main thread; a null reply is treated as failure here and in
            // onPostExecute.
            GardeBexUser user = new Services(UpdateUserActivity.this).updateUser(gardeBexUser, objWsUser);
            if (user != null) {
                // The reply's name and photo go into the stored user, which keeps its session
                // (idUser, apiKey) whether or not the reply carries it.
                gardeBexUser.setName(user.getName());
                gardeBexUser.setPhoto(user.getPhoto());

                // Clean before insert keeps a single stored user row, as at login.
                DGardeBexUser objDGardeBexUser = new DGardeBexUser(UpdateUserActivity.this);
                objDGardeBexUser.clean(new GardeBexUser());
                objDGardeBexUser.update(gardeBexUser, Action.Insert);
            }
            // Returns the reply rather than the stored user; onPostExecute only checks it for
            // null.
            return user;
        }

        @Override
        protected void onPostExecute(GardeBexUser user) {
            super.onPostExecute(user);
            progressDialog.dismiss();

            if (user != null) {
                finish();
            } else {
                // The screen stays open with the typed name and picked photo kept, so the user can
                // press the button again.
                showDialogNeutral("User", "Error Update User");
            }
        }
    }
}
