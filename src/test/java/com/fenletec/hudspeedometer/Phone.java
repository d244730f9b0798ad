package com.fenletec.hudspeedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.fenletec.hudspeedometer.host.ShadowGpsDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

/**
 * Plays the phone and its user around MainActivity under Robolectric: the permission dialog, the
 * GPS device, the clock and the services the app starts.
 */
class Phone {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final HudView hudView;
    final ShadowGpsDevice gps;

    Phone() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        hudView = activity.findViewById(R.id.vHudView);
        gps = Shadow.extract(activity.getSystemService(LocationManager.class));
    }

    /** Answers the app's last permission request as the user would, through the system's call. */
    void answerPermission(boolean grant) {
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(GpsInfo.REQUEST_LOCATION_PERMISSION, permissions, results);
    }

    /** Lets the clock run, reports a fix from the GPS device, then runs the lookups it starts. */
    void fix(long afterMillis, double latitude, double longitude, float speed, double altitude, float bearing) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMillis));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAltitude(altitude);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
        runStartedServices();
    }

    /** Hands each address lookup the app started to LocationAddressService; returns how many. */
    int runStartedServices() {
        Application application = RuntimeEnvironment.getApplication();
        int count = 0;
        Intent intent;
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Robolectric.buildIntentService(LocationAddressService.class, intent).create().handleIntent();
            count++;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }
}
