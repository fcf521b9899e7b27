/*
 * Carries six coordinates: two latitude/longitude pairs suffixed N and S, and a single lat/lon
 * point. Each has a getter and a setter with no range checks.
 */
package com.gardebex.prtripsland_android.entity.ws;

public class LatLngWS {
    /**
     * Primitive doubles default to 0.0, so an unset field reads as 0.0 and cannot be told apart
     * from a real zero coordinate.
     */
    private double latBoundN;
    private double lonBoundN;
    private double latBoundS;
    private double lonBoundS;
    private double lat;
    private double lon;

    public double getLatBoundN() {
        return latBoundN;
    }

    public void setLatBoundN(double latBoundN) {
        this.latBoundN = latBoundN;
    }

    public double getLonBoundN() {
        return lonBoundN;
    }

    public void setLonBoundN(double lonBoundN) {
        this.lonBoundN = lonBoundN;
    }

    public double getLatBoundS() {
        return latBoundS;
    }

    public void setLatBoundS(double latBoundS) {
        this.latBoundS = latBoundS;
    }

    public double getLonBoundS() {
        return lonBoundS;
    }

    public void setLonBoundS(double lonBoundS) {
        this.lonBoundS = lonBoundS;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
