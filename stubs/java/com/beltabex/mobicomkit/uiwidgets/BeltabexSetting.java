package com.beltabex.mobicomkit.uiwidgets;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the chat SDK's BeltabexSetting (com.beltabex.mobicomkit, not on Maven Central): the
 * app's activities the chat screens hand over to (e.g. on logout), by request code. The stand-in
 * chat screens hand over to none, so they are taken and have no effect.
 */
public class BeltabexSetting {

    public enum RequestCode {
        USER_LOOUT
    }

    private BeltabexSetting() {
    }

    public static BeltabexSetting getInstance(Context context) {
        return new BeltabexSetting();
    }

    public BeltabexSetting setActivityCallbacks(Map<RequestCode, String> activityCallbacks) {
        return this;
    }
}
