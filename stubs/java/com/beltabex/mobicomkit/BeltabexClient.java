package com.beltabex.mobicomkit;

import android.content.Context;

/**
 * Stand-in for the chat SDK's BeltabexClient (com.beltabex.mobicomkit, not on Maven Central): the
 * chat options the app turns on. The stand-in chat has no such options, so they are taken and
 * have no effect.
 */
public class BeltabexClient {

    private BeltabexClient() {
    }

    public static BeltabexClient getInstance(Context context) {
        return new BeltabexClient();
    }

    public BeltabexClient setContextBasedChat(boolean enable) {
        return this;
    }

    public BeltabexClient setHandleDial(boolean enable) {
        return this;
    }
}
