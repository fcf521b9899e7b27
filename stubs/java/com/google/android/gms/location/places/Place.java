package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Places' Place (not served by Maven Central): a picked place's name and
 * position. getName() returns a String.
 */
public interface Place {

    LatLng getLatLng();

    CharSequence getName();
}
