package com.gardebex.prtripsland_android.web;


import com.gardebex.prtripsland_android.AppTestBase;
import com.gardebex.prtripsland_android.entity.ws.LatLngWS;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Services against the in-process stub server, through the app's own calls. */
public class ServicesTest extends AppTestBase {
    private final Services services = new Services(context);

    @Test
    public void geocodeGivesAPlacesPositionInsideItsBoundsAndZeroForAnUnknownOne() {
        LatLngWS quito = services.getGeocode("Quito");
        assertEquals(-0.1807, quito.getLat(), 1e-6);
        assertTrue(quito.getLatBoundN() > quito.getLat() && quito.getLatBoundS() < quito.getLat());
        assertEquals(0, services.getGeocode("Atlantis").getLat(), 0);
        // An address with characters a URL reserves or forbids is still looked up.
        assertEquals(-0.1807, services.getGeocode("Quito \"Old Town\" & #1").getLat(), 1e-6);
    }
}
