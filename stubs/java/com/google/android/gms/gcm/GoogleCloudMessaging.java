package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging (not served by Maven Central). There
 * is no messaging service to reach here, so registering fails as it does on a device without
 * Play services or network: IOException("SERVICE_NOT_AVAILABLE").
 */
public class GoogleCloudMessaging {

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** Nothing was ever registered, so there is nothing to undo. */
    public void unregister() throws IOException {
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
