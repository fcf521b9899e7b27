package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' model.LatLngBounds: a box given by its south-west and north-east
 * corners.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** True when the point lies inside the box (a box crossing the 180th meridian wraps). */
    public boolean contains(LatLng point) {
        boolean inLatitude = point.latitude >= southwest.latitude && point.latitude <= northeast.latitude;
        boolean inLongitude = southwest.longitude <= northeast.longitude
                ? point.longitude >= southwest.longitude && point.longitude <= northeast.longitude
                : point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
        return inLatitude && inLongitude;
    }
}
