package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps' model.BitmapDescriptor: a marker image, either a default pin of a
 * hue or a given bitmap, which the stand-in map view draws.
 */
public final class BitmapDescriptor {

    private final float hue;
    private final Bitmap bitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }

    /** The hue (0-360) of a default pin. */
    public float getHue() {
        return hue;
    }

    /** The image, or null for a default pin. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
