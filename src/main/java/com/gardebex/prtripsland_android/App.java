/*
 * Gathers app-wide constants as static fields: a request code, a sender id, a log tag, service
 * base URLs and two timeout values.
 */
package com.gardebex.prtripsland_android;

public class App
{
	public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * These fields are not final, so any code may reassign them at runtime.
     */
    public static String TAG = "TravelApp";

    public static String URLSERVICES = "http://travel.example/api/v1/";
    public static String URLSERVICES_IMAGES = "http://travel.example/api/images/";
    public static String URLGEOCODE = "http://maps.google.com/";

    public static Integer TIMEOUT_CONNECTION = 7;
    public static Integer TIMEOUT_RESPONSE = 7;
}
