// Stand-in for a phone's GPS device, as a Robolectric shadow of LocationManager. Robolectric
// refuses the GpsStatus calls above API 30; a device running this app (targetSdk 29) accepts them.
// This one keeps the GpsStatus listeners, answers getGpsStatus from the satellites the host last
// reported, and sends them the GpsStatus events the host reports.
package com.fenletec.hudspeedometer.host;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@Implements(LocationManager.class)
public class ShadowGpsDevice extends ShadowLocationManager {
    private final List<GpsStatus.Listener> listeners = new ArrayList<>();
    private GnssStatus satellites = new GnssStatus.Builder().build();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return new ArrayList<>(listeners);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(satellites, 0);
    }

    public void reportStarted() {
        send(GpsStatus.GPS_EVENT_STARTED);
    }

    public void reportStopped() {
        send(GpsStatus.GPS_EVENT_STOPPED);
    }

    /** Reports GPS satellites 1 to seen, the first used of them in the fix. */
    public void reportSatellites(int used, int seen) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int svid = 1; svid <= seen; svid++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30f, 45f, 10f * svid,
                    true, true, svid <= used, false, 0f, false, 0f);
        }
        satellites = builder.build();
        send(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }

    private void send(int event) {
        for (GpsStatus.Listener listener : getGpsStatusListeners()) {
            listener.onGpsStatusChanged(event);
        }
    }
}
