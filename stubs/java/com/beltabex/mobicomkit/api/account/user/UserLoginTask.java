package com.beltabex.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltabex.mobicomkit.api.account.register.RegistrationResponse;

import java.util.UUID;

/**
 * Stand-in for the chat SDK's UserLoginTask (com.beltabex.mobicomkit, not on Maven Central):
 * signs the user in to chat on this device. There is no chat server, so signing in means saving
 * the user in MobiComUserPreference with a device key (a new one when the user changes). The
 * listener is told on the main thread; a user without an id fails.
 */
public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse, Context context);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    private final User user;
    private final TaskListener taskListener;
    private final Context context;
    private RegistrationResponse registrationResponse;
    private Exception exception;

    public UserLoginTask(User user, TaskListener listener, Context context) {
        this.user = user;
        this.taskListener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            if (TextUtils.isEmpty(user.getUserId())) {
                throw new IllegalArgumentException("A chat user needs a user id");
            }
            MobiComUserPreference preference = MobiComUserPreference.getInstance(context);
            if (!user.getUserId().equals(preference.getUserId()) || preference.getDeviceKeyString() == null) {
                preference.setDeviceKeyString(UUID.randomUUID().toString());
            }
            preference.setUserId(user.getUserId());
            preference.setDisplayName(user.getDisplayName());
            preference.setEmail(user.getEmail());
            preference.setImageLink(user.getImageLink());
            registrationResponse = new RegistrationResponse();
            return true;
        } catch (Exception e) {
            exception = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            taskListener.onSuccess(registrationResponse, context);
        } else {
            taskListener.onFailure(registrationResponse, exception);
        }
    }
}
