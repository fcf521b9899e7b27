package com.beltabex.mobicomkit.uiwidgets;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Stand-in for the chat SDK's BeltabexSetting (com.beltabex.mobicomkit, not on Maven Central): the
 * app's activities the chat screens hand over to (e.g. on logout), by request code, kept in
 * SharedPreferences.
 */
public class BeltabexSetting {

    public enum RequestCode {
        USER_LOOUT
    }

    private final SharedPreferences preferences;

    private BeltabexSetting(Context context) {
        preferences = context.getSharedPreferences("beltabex_setting", Context.MODE_PRIVATE);
    }

    public static BeltabexSetting getInstance(Context context) {
        return new BeltabexSetting(context.getApplicationContext());
    }

    public BeltabexSetting setActivityCallbacks(Map<RequestCode, String> activityCallbacks) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<RequestCode, String> entry : activityCallbacks.entrySet()) {
            editor.putString("activity_callback_" + entry.getKey().name(), entry.getValue());
        }
        editor.apply();
        return this;
    }
}
