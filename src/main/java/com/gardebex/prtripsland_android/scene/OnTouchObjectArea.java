/*
 * Receives the BagObject of a tapped bag sphere from the renderer.
 */
package com.gardebex.prtripsland_android.scene;

public interface OnTouchObjectArea {
    void onTouchArea(Object data);
}
