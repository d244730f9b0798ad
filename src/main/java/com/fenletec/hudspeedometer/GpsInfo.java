/*
 * Listens to GPS fixes and GPS status events and turns them into display strings written straight
 * into fields of a HudView, then asks it to redraw with invalidate. Updates are registered only
 * while location permission is held; otherwise checkLocationPermission asks for it, and
 * registration happens only on a later call made once permission is granted. When the view's
 * showAddress flag is set, new fixes also start LocationAddressService to look up an address,
 * throttled by distance and time.
 */
package com.fenletec.hudspeedometer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.Iterator;

public class GpsInfo implements LocationListener, GpsStatus.Listener {
    public static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * An address lookup is repeated only after moving more than 500 m, or after more than 30 s
     * since the previous lookup.
     */
    public static final int LOCATION_ADDRESS_DISTANCE = 500; // m
    public static final long LOCATION_ADDRESS_TIME = 30 * 1000; // 30sec

    private Context context;
    private HudView hudView;

    private LocationManager locationManager;

    private Location lastLocation;
    private long lastTime = 0L;

    public GpsInfo(Context context, HudView hudView) {
        this.context = context;
        this.hudView = hudView;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        checkLocationPermission();
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public void checkLocationPermission() {
        // Either fine or coarse permission is enough; the request is made only when both are
        // missing, and registration is then skipped.
        if ( ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);

            return;
        }

        // Registers for GPS updates with a minimum interval of 200 ms and a minimum movement of 1
        // m, with this object as both the location and the status listener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 200, 1, this);
        locationManager.addGpsStatusListener(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        hudView.status = "Connected.";
        if (hudView.milesDisplay) {
            // getSpeed is in metres per second; 2.236936 converts to mph and 3.6 to km/h, so 10
            // m/s shows "22.4" or "36.0".
            hudView.speed = String.format("%.1f", location.getSpeed() * 2.236936);
        } else {
            hudView.speed = String.format("%.1f", location.getSpeed() * 3.6);
        }

        hudView.location = location;
        hudView.latitude = String.format("lat. %s", new DegreeString(location.getLatitude()));
        hudView.longitude = String.format("lng. %s", new DegreeString(location.getLongitude()));
        hudView.altitude = String.format("%.1f", location.getAltitude());
        // The int cast drops the bearing's fraction, e.g. 359.7 becomes 359.
        hudView.angle = (int) location.getBearing();

        if(hudView.showAddress){
            // On the first fix the address is fetched at once; the distance and elapsed time
            // computed right after are then about zero, so no second fetch follows.
            if(lastLocation == null){
                fetchLocationAddress(location);
                lastLocation = location;
                lastTime = System.currentTimeMillis();
            }

            float[] distance = new float[2];
            // distanceBetween writes the distance in metres to element 0 and the initial bearing
            // to element 1.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), lastLocation.getLatitude(), lastLocation.getLongitude(), distance);

            Log.d("GpsInfo", "Location Address Distance:" + distance[0]);
            if(distance[0] > LOCATION_ADDRESS_DISTANCE || (System.currentTimeMillis() - lastTime) > LOCATION_ADDRESS_TIME){
                fetchLocationAddress(location);
                lastLocation = location;
                lastTime  = System.currentTimeMillis();
            }
        }

        hudView.invalidate();
    }

    private void fetchLocationAddress(Location location){
        if (location == null) {
            return;
        }

        if (!Geocoder.isPresent()) {
            return;
        }

        // Start service and update UI to reflect new location
        Intent intent = new Intent(context, LocationAddressService.class);
        // The receiver and location are passed as extras under these keys; the Handler, made on
        // the thread running this callback, is where the receiver's results get posted.
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER",
                new MainActivity.AddressResultReceiver(hudView, new Handler()));
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location);
        context.startService(intent);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                hudView.status = "Started.";
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                hudView.status = "Stopped.";
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                // 최초로 GPS신호 수신됐을때.
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // Reading satellite status needs location permission, so counting is skipped when
                // neither permission is held and the previous text stays.
                if ( ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    // totalCount counts every reported satellite, fixed or not. For example, 5 used
                    // out of 9 shows "Satellites 5/9 (5)".
                    int fixedCount = 0;
                    int totalCount = 0;
                    GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                    Iterator<GpsSatellite> satellites = gpsStatus.getSatellites().iterator();
                    while(satellites.hasNext())
                    {
                        GpsSatellite satellite = satellites.next();
                        if(satellite.usedInFix())
                            fixedCount++;
                        totalCount++;
                    }
                    hudView.satellites = String.format("Satellites %d/%d (%d)", fixedCount, totalCount, fixedCount);
                }
                break;
        }

        // Every status event, even one not handled above, ends with a redraw request.
        hudView.invalidate();
    }
}
