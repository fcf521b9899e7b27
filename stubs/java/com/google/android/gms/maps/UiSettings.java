package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: which map controls are on. The stand-in map view has no
 * controls of its own, so these are only kept.
 */
public final class UiSettings {

    private boolean myLocationButtonEnabled;
    private boolean zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
