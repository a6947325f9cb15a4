/*
 * Checks the map screen an ad's page opens. The IN_ADDRESS extra is looked up by name, and a place
 * that resolves gets a marker with the camera on it; otherwise the map shows the user's own
 * location. DeviceGeocoder replaces Geocoder through the Robolectric config with an in-memory name
 * table, which a test fills before opening the map and forgetPlaces clears after each test.
 * openMap opens the screen, checks that the header text is shown, and waits for the
 * SupportMapFragment to hand over its GoogleMap.
 */
package com.fensazo.src;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.fensazo.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GBMapActivityTest.DeviceGeocoder.class)
public class GBMapActivityTest extends BrowseTestCase {

    /**
     * The device's geocoder: a name lookup answers with the place it knows under that name.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The table is static, so every shadow instance and every test in the class see the same
         * one; clearing it after each test keeps places from leaking between tests.
         */
        static final Map<String, Address> PLACES = new HashMap<>();

        @Implementation
        protected static boolean isPresent() {
            // Always reports a geocoder as available on the device.
            return true;
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
                                           double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            // Only the listener form of getFromLocationName is shadowed. An exact name match
            // answers with a one-element list and anything else with an empty list, so "Nowhere"
            // gets none.
            listener.onGeocode(PLACES.containsKey(name) ? Collections.singletonList(PLACES.get(name)) : Collections.emptyList());
        }
    }

    @After
    public void forgetPlaces() {
        DeviceGeocoder.PLACES.clear();
    }

    /**
     * Opens the map as an ad's page does and returns the map once it has been handed over.
     */
    private GoogleMap openMap(String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GBMapActivity.class)
                .putExtra("IN_ADDRESS", address).putExtra("IN_MAP_HEADER", "Maruti Swift VXi 2017");
        GBMapActivity screen = (GBMapActivity) open(intent);
        assertTrue(textsOf(screen.getWindow().getDecorView()).contains("Maruti Swift VXi 2017"));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.maps)).getMapAsync(ready -> map[0] = ready);
        // getMapAsync answers through the callback, so the test waits until the callback has
        // stored the map.
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void theAdsPlaceGetsAMarkerAndTheCameraGoesThere() {
        Address navrangpura = new Address(Locale.getDefault());
        navrangpura.setLatitude(23.0365);
        navrangpura.setLongitude(72.5611);
        DeviceGeocoder.PLACES.put("Navrangpura", navrangpura);

        GoogleMap map = openMap("Navrangpura");

        assertEquals(1, map.getMarkers().size());
        assertEquals(23.0365, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(72.5611, map.getCameraPosition().target.longitude, 1e-9);
        // The zoom must be exactly 15, with no tolerance.
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        // When a place was found, the my-location layer stays off.
        assertFalse(map.isMyLocationEnabled());
    }

    @Test
    public void anUnknownPlaceShowsWhereTheUserIs() {
        // Fine location is granted before opening, for the my-location layer asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        GoogleMap map = openMap("Nowhere");

        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.isMyLocationEnabled());
    }
}
