/*
 * Exercises GpsInfo through Phone, which answers the permission request, feeds fixes and satellite
 * events from the GPS device, and runs the address lookups the app starts. The tests check that
 * updates register only after a grant, how one fix becomes the HUD's speed, coordinate, altitude,
 * heading and status text, and when a street-address lookup starts.
 */
package com.fenletec.hudspeedometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;

import com.fenletec.hudspeedometer.host.ShadowGeocoderBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsInfoTest {

    /**
     * Updates and the status listener are expected to register together, so the helper asserts
     * they agree and returns either.
     */
    private static boolean registered(Phone phone) {
        boolean updates = !phone.gps.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
        boolean status = !phone.gps.getGpsStatusListeners().isEmpty();
        assertEquals(updates, status);
        return updates;
    }

    @Test
    public void asksForLocationAndRegistersOnlyWhenGranted() {
        Phone phone = new Phone();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(phone.activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(registered(phone));

        phone.answerPermission(false);
        assertFalse(registered(phone));
        // Empty permission and result arrays must not register anything either.
        phone.activity.onRequestPermissionsResult(GpsInfo.REQUEST_LOCATION_PERMISSION, new String[0], new int[0]);
        assertFalse(registered(phone));

        phone.answerPermission(true);
        assertTrue(registered(phone));
    }

    @Test
    public void fixShowsSpeedCoordinatesAltitudeAndHeading() {
        Phone phone = new Phone();
        phone.answerPermission(true);
        // 10 m/s shows as 10 × 3.6 = 36.0 km/h. 37.5 is 37° 30' and -122.25 is 122° 15', with the
        // sign left out. The altitude 12.34 keeps one decimal, and the bearing 90.7 shows as 90.
        phone.fix(1000, 37.5, -122.25, 10f, 12.34, 90.7f);

        assertEquals("36.0", phone.hudView.speed);
        assertEquals("lat. 37° 30' 0.000\"", phone.hudView.latitude);
        assertEquals("lng. 122° 15' 0.000\"", phone.hudView.longitude);
        assertEquals("12.3", phone.hudView.altitude);
        assertEquals(90, phone.hudView.angle);
        assertEquals("Connected.", phone.hudView.status);

        phone.hudView.milesDisplay = true;
        phone.fix(1000, 37.51, -122.25, 10f, 12.34, 90.7f);
        // In miles the same 10 m/s reads 22.4, about 10 × 2.237.
        assertEquals("22.4", phone.hudView.speed);
    }

    @Test
    public void satelliteEventsSetStatusAndCount() {
        Phone phone = new Phone();
        phone.answerPermission(true);

        phone.gps.reportStarted();
        assertEquals("Started.", phone.hudView.status);
        phone.gps.reportSatellites(5, 9);
        assertEquals("Satellites 5/9 (5)", phone.hudView.satellites);
        phone.gps.reportStopped();
        assertEquals("Stopped.", phone.hudView.status);
    }

    @Test
    public void streetAddressIsLookedUpOnFirstFixAfter500mAndAfter30s() {
        ShadowGeocoderBackend.addPlace(37.5, -122.25, "1 First Street");
        ShadowGeocoderBackend.addPlace(37.51, -122.25, "2 Second Street");
        Phone phone = new Phone();
        phone.answerPermission(true);
        phone.fix(1000, 37.5, -122.25, 10f, 0, 0);
        assertEquals("1 First Street", phone.hudView.address);

        // 10 s and about 110 m on: no new lookup.
        phone.fix(10000, 37.501, -122.25, 10f, 0, 0);
        assertEquals(0, phone.runStartedServices());

        // More than 500 m from the last lookup.
        phone.fix(1000, 37.51, -122.25, 10f, 0, 0);
        assertEquals("2 Second Street", phone.hudView.address);

        // Nearer the first place, a few metres on, but more than 30 s later.
        phone.hudView.address = "";
        phone.fix(31000, 37.5099, -122.25, 10f, 0, 0);
        assertEquals("2 Second Street", phone.hudView.address);
    }

    @Test
    public void failedLookupKeepsTheOldAddress() {
        Phone phone = new Phone();
        phone.answerPermission(true);
        phone.hudView.address = "Old Street";

        // No places are loaded, so the lookup gets an empty list and fails, and the HUD keeps its
        // address.
        phone.fix(1000, 37.5, -122.25, 10f, 0, 0);
        assertEquals("Old Street", phone.hudView.address);
    }

    @Test
    public void nothingIsLookedUpWithShowAddressOffOrNoGeocoder() {
        Application application = RuntimeEnvironment.getApplication();
        Phone phone = new Phone();
        phone.answerPermission(true);

        phone.hudView.showAddress = false;
        phone.fix(1000, 37.5, -122.25, 10f, 0, 0);
        assertEquals(null, shadowOf(application).peekNextStartedService());

        phone.hudView.showAddress = true;
        ShadowGeocoderBackend.setPresent(false);
        // 37.6 lies about 11 km from the previous fix, well past 500 m, so this fix tests the
        // missing Geocoder.
        phone.fix(1000, 37.6, -122.25, 10f, 0, 0);
        assertEquals(null, shadowOf(application).peekNextStartedService());
    }
}
