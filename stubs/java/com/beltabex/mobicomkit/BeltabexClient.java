package com.beltabex.mobicomkit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the chat SDK's BeltabexClient (com.beltabex.mobicomkit, not on Maven Central): the
 * chat options the app turns on, kept in SharedPreferences.
 */
public class BeltabexClient {

    private final SharedPreferences preferences;

    private BeltabexClient(Context context) {
        preferences = context.getSharedPreferences("beltabex_client", Context.MODE_PRIVATE);
    }

    public static BeltabexClient getInstance(Context context) {
        return new BeltabexClient(context.getApplicationContext());
    }

    public BeltabexClient setContextBasedChat(boolean enable) {
        preferences.edit().putBoolean("context_based_chat", enable).apply();
        return this;
    }

    public BeltabexClient setHandleDial(boolean enable) {
        preferences.edit().putBoolean("handle_dial", enable).apply();
        return this;
    }
}
