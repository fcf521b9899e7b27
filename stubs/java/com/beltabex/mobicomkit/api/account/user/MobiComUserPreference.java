package com.beltabex.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the chat SDK's MobiComUserPreference (com.beltabex.mobicomkit, not on Maven
 * Central): the chat user signed in on this device, kept in SharedPreferences, one instance per
 * application.
 */
public class MobiComUserPreference {

    private static MobiComUserPreference instance;

    private final Context context;
    private final SharedPreferences preferences;

    private MobiComUserPreference(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("mobicom_user_preference", Context.MODE_PRIVATE);
    }

    public static synchronized MobiComUserPreference getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new MobiComUserPreference(application);
        }
        return instance;
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getUserId() {
        return preferences.getString("user_id", null);
    }

    public void setUserId(String userId) {
        put("user_id", userId);
    }

    public void setDisplayName(String displayName) {
        put("display_name", displayName);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setImageLink(String imageLink) {
        put("image_link", imageLink);
    }

    /** The key of this device's chat session, made at sign-in; null before. */
    public String getDeviceKeyString() {
        return preferences.getString("device_key_string", null);
    }

    public void setDeviceKeyString(String deviceKeyString) {
        put("device_key_string", deviceKeyString);
    }

    public String getDeviceRegistrationId() {
        return preferences.getString("device_registration_id", null);
    }

    public void setDeviceRegistrationId(String registrationId) {
        put("device_registration_id", registrationId);
    }

    /** How far the device clock is behind the chat server's: there is no server here, so 0. */
    public long getDeviceTimeOffset() {
        return 0L;
    }
}
