package com.gardebex.prtripsland_android.entity.ws;

/**
 * Class Location
 * A shared position sent to the server as JSON
 */
public class Location {
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
