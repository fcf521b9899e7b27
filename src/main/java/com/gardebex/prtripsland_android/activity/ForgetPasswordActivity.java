/*
 * Collects an email address and asks the backend, through Services.forgetPassword, to handle a
 * forgotten password. The button's click handler rejects an empty field with a dialog; otherwise
 * it starts TaskForgetPassword. That task shows a blocking progress dialog and calls the service
 * off the main thread. It then either closes the screen on success or shows an error dialog.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.web.Services;

public class ForgetPasswordActivity extends AppCompatActivity {

    private EditText etEmail;
    private Button btnForgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's navigation arrow is routed to onBackPressed, so it behaves exactly like
        // the device back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ForgetPasswordActivity.this.onBackPressed();
            }
        });

        initComponent();
    }

    private void initComponent() {
        etEmail = (EditText) this.findViewById(R.id.etEmail);
        btnForgetPassword = (Button) this.findViewById(R.id.btnForgetPassword);

        etEmail.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        btnForgetPassword.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Bold.ttf"));

        btnForgetPassword.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only an empty string is rejected; a value made only of spaces still reaches the
            // service.
            if (etEmail.getText().toString().isEmpty()) {
                showDialogNeutral("Forget Password", "Email is empty.");
            } else {
                new TaskForgetPassword().execute(etEmail.getText().toString());
            }
        }
    };

    private void showDialogNeutral(String title, String message) {
        AlertDialog dialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, title, message);
        dialog.show();
    }

    private class TaskForgetPassword extends AsyncTask<Object, Void, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ForgetPasswordActivity.this);
            progressDialog.setMessage("Update user...");
            // The dialog is not cancelable, so the user cannot dismiss it and press the button
            // again while a request is still running. onPostExecute is the only place it is
            // dismissed.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Starts as false so that any exception thrown by Services below is reported to
            // onPostExecute as a failure instead of crashing the background thread.
            Boolean result = false;
            String email = (String) params[0];

            try {
                Services services = new Services(ForgetPasswordActivity.this);
                result = services.forgetPassword(email);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // On success the activity finishes and the user returns to the previous screen. On
            // failure they stay here with the email still filled in and can try again.
            if (result) {
                ForgetPasswordActivity.this.finish();
            } else {
                showDialogNeutral("Forget Password", "Error Forget Password");
            }
        }
    }

}
