/*
 * Draws the map as a flat latitude/longitude grid on a plain background, not the Web Mercator
 * tiles Google Maps shows, so shapes far from the equator look squashed north-south compared with
 * a real map; pointAt inverts the same mapping for taps.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Part of the Google Maps stand-in (the view of SupportMapFragment): draws a GoogleMap plainly
 * in a latitude/longitude box centred on its camera, where zoom z shows 256 * 2^z dp per 360
 * degrees, and turns a tap into the LatLng under it.
 */
final class MapSurface extends View {

    private static final int LAND = Color.rgb(226, 236, 214);

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    private double degreesPerPixel(CameraPosition camera) {
        // One scale serves both axes: at zoom 0 and density 1 this is 360 / 256, about 1.41
        // degrees per pixel.
        return 360.0 / (256.0 * Math.pow(2, camera.zoom) * density);
    }

    private float xOf(LatLng point, CameraPosition camera) {
        return (float) (getWidth() / 2.0 + (point.longitude - camera.target.longitude) / degreesPerPixel(camera));
    }

    private float yOf(LatLng point, CameraPosition camera) {
        return (float) (getHeight() / 2.0 - (point.latitude - camera.target.latitude) / degreesPerPixel(camera));
    }

    /** The point shown at (x, y) of this view. */
    LatLng pointAt(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        double perPixel = degreesPerPixel(camera);
        return new LatLng(camera.target.latitude - (y - getHeight() / 2.0) * perPixel,
                camera.target.longitude + (x - getWidth() / 2.0) * perPixel);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraPosition camera = map.getCameraPosition();
        canvas.drawColor(LAND);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline polyline : map.getPolylines()) {
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            List<LatLng> points = polyline.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(xOf(points.get(i - 1), camera), yOf(points.get(i - 1), camera),
                        xOf(points.get(i), camera), yOf(points.get(i), camera), paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        float radius = 10 * density;
        for (Marker marker : map.getMarkers()) {
            float x = xOf(marker.getPosition(), camera);
            float y = yOf(marker.getPosition(), camera);
            Bitmap bitmap = marker.getIcon().getBitmap();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), paint);
            } else {
                paint.setColor(Color.HSVToColor(new float[]{marker.getIcon().getHue(), 1f, 0.85f}));
                canvas.drawCircle(x, y - radius, radius, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            map.click(pointAt(event.getX(), event.getY()));
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
