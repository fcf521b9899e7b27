package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: which map controls are on. The stand-in map view has no
 * controls of its own, so these are taken and have no effect.
 */
public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
