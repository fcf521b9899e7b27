package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' model.Marker: a marker placed on the map from its MarkerOptions.
 */
public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
