package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback: told once the fragment's map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
