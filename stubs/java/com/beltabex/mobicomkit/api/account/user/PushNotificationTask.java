package com.beltabex.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

import com.beltabex.mobicomkit.api.account.register.RegistrationResponse;

/**
 * Stand-in for the chat SDK's PushNotificationTask (com.beltabex.mobicomkit, not on Maven
 * Central): records the push registration id (null when there is none) of the signed-in chat
 * user in MobiComUserPreference. The listener is told on the main thread; with nobody signed in
 * it fails.
 */
public class PushNotificationTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    private final String pushNotificationId;
    private final TaskListener taskListener;
    private final Context context;
    private RegistrationResponse registrationResponse;
    private Exception exception;

    public PushNotificationTask(String pushNotificationId, TaskListener listener, Context context) {
        this.pushNotificationId = pushNotificationId;
        this.taskListener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        MobiComUserPreference preference = MobiComUserPreference.getInstance(context);
        if (preference.getDeviceKeyString() == null) {
            exception = new IllegalStateException("No chat user is signed in");
            return false;
        }
        preference.setDeviceRegistrationId(pushNotificationId);
        registrationResponse = new RegistrationResponse();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            taskListener.onSuccess(registrationResponse);
        } else {
            taskListener.onFailure(registrationResponse, exception);
        }
    }
}
