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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.gardebex.prtripsland_android.App;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.User;
import com.gardebex.prtripsland_android.utils.Utils;
import com.gardebex.prtripsland_android.web.Services;

import java.io.File;
import java.io.IOException;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Creates an account with name, email, password and photo. On success it closes, and the user
 * signs in on the login screen.
 */
public class SignUpActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;

    private EditText etName, etEmail, etPassword;
    private Button btnSignUp;
    private ImageView ivPhoto;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Sign Up");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpActivity.this.onBackPressed();
            }
        });

        initComponent();
    }

    private void initComponent() {
        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);

        etName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        etEmail.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        etPassword.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        btnSignUp.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));

        ivPhoto.setOnClickListener(onClickListenerPhoto);
        btnSignUp.setOnClickListener(onClickListenerSignUp);
    }

    private View.OnClickListener onClickListenerPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select photo"), PICK_IMAGE);
        }
    };

    private View.OnClickListener onClickListenerSignUp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // registry always sends the photo, so it is required like the text fields.
            if (etName.getText().toString().isEmpty() || etEmail.getText().toString().isEmpty()
                    || etPassword.getText().toString().isEmpty() || photo == null) {
                showDialogNeutral("Sign Up", "Name, email, password and photo are required.");
            } else {
                new TaskSignUp().execute(etName.getText().toString(), etEmail.getText().toString(),
                        etPassword.getText().toString());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = new Utils().getPath(this, data.getData());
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
     * Parameters, in order: name, email and password, all Strings.
     */
    private class TaskSignUp extends AsyncTask<Object, Void, GardeBexUser> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SignUpActivity.this);
            progressDialog.setMessage("Sign up...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected GardeBexUser doInBackground(Object... params) {
            // As at login, a failed GCM registration leaves the token empty and the sign-up goes on.
            String regId = "";
            try {
                regId = GoogleCloudMessaging.getInstance(SignUpActivity.this).register(App.SENDER_ID);
            } catch (IOException e) {
                e.printStackTrace();
            }

            User objWsUser = new User();
            objWsUser.setAuth("basic");
            objWsUser.setName((String) params[0]);
            objWsUser.setUsername((String) params[1]);
            objWsUser.setPassword((String) params[2]);
            objWsUser.setPhoto(photo);
            objWsUser.setTypeDevice("android");
            objWsUser.setTokenDevice(regId);

            return new Services(SignUpActivity.this).registry(objWsUser);
        }

        @Override
        protected void onPostExecute(GardeBexUser user) {
            super.onPostExecute(user);
            progressDialog.dismiss();

            if (user != null) {
                Toast.makeText(SignUpActivity.this, "Account created, sign in.", Toast.LENGTH_LONG).show();
                finish();
            } else {
                showDialogNeutral("Sign Up", "Error Sign Up");
            }
        }
    }
}
