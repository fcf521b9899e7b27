package com.beltabex.mobicomkit;

import android.content.Context;

import com.beltabex.mobicomkit.api.account.user.MobiComUserPreference;

/**
 * Stand-in for the chat SDK's Beltabex entry point (com.beltabex.mobicomkit, not on Maven
 * Central): reads the push registration id stored for this device (null when there is none).
 */
public class Beltabex {

    private final Context context;

    private Beltabex(Context context) {
        this.context = context;
    }

    public static Beltabex getInstance(Context context) {
        return new Beltabex(context.getApplicationContext());
    }

    public String getDeviceRegistrationId() {
        return MobiComUserPreference.getInstance(context).getDeviceRegistrationId();
    }
}
