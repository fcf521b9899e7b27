package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap: a plain map that keeps its markers, polylines, camera,
 * UI settings and click listener, has them drawn by the view of the SupportMapFragment that owns
 * it, and hands taps on that view to the click listener as LatLng.
 * Markers and polylines may be added from any thread.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMapClickListener onMapClickListener;
    private View view;

    GoogleMap() {
    }

    void setView(View view) {
        this.view = view;
    }

    private void redraw() {
        View v = view;
        if (v != null) {
            v.postInvalidate();
        }
    }

    /** Removes every marker and polyline. */
    public void clear() {
        synchronized (this) {
            markers.clear();
            polylines.clear();
        }
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        synchronized (this) {
            markers.add(marker);
        }
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        synchronized (this) {
            polylines.add(polyline);
        }
        redraw();
        return polyline;
    }

    /** Moves the camera at once (the plain view does not animate) and then reports it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraPosition = update.position;
        redraw();
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The stand-in map has no location layer: taken and without effect. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** There is no location source here, so the position is never known. */
    public Location getMyLocation() {
        return null;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** A copy of the markers now on the map, oldest first. */
    public synchronized List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** A copy of the polylines now on the map, oldest first. */
    public synchronized List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** A tap on the map at this point: told to the click listener, if one is set. */
    public void click(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }
}
