package com.gardebex.prtripsland_android.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.gardebex.prtripsland_android.R;

/**
 * Joins two consecutive activities of the day route on the map. No directions service is
 * reachable, so the route drawn is the straight segment between the two points.
 */
public class DrawRoute extends AsyncTask<Void, Void, PolylineOptions> {

    private Context context;
    private GoogleMap map;
    private LatLng from;
    private LatLng to;

    public DrawRoute(Context context, GoogleMap map, LatLng from, LatLng to) {
        this.context = context;
        this.map = map;
        this.from = from;
        this.to = to;
    }

    @Override
    protected PolylineOptions doInBackground(Void... params) {
        return new PolylineOptions()
                .add(from, to)
                .color(context.getResources().getColor(R.color.bag_color));
    }

    @Override
    protected void onPostExecute(PolylineOptions polylineOptions) {
        super.onPostExecute(polylineOptions);
        // The polyline is added on the main thread, as the map requires.
        map.addPolyline(polylineOptions);
    }
}
