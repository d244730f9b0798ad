// Stand-in for the phone's geocoding backend, as a Robolectric shadow of Geocoder. It answers
// getFromLocation with the nearest of the places loaded into it, and with none when none are
// loaded. Coordinates out of range are refused as the framework refuses them.
package com.fenletec.hudspeedometer.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoderBackend {
    private static final List<Address> places = new ArrayList<>();
    private static boolean present = true;

    public static void addPlace(double latitude, double longitude, String addressLine) {
        Address place = new Address(Locale.getDefault());
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setAddressLine(0, addressLine);
        places.add(place);
    }

    public static void setPresent(boolean present) {
        ShadowGeocoderBackend.present = present;
    }

    @Resetter
    public static void reset() {
        places.clear();
        present = true;
    }

    @Implementation
    protected static boolean isPresent() {
        return present;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("latitude or longitude out of range");
        }
        Address nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (Address place : places) {
            Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), distance);
            if (distance[0] < nearestDistance) {
                nearest = place;
                nearestDistance = distance[0];
            }
        }
        return nearest == null || maxResults < 1 ? Collections.emptyList() : Collections.singletonList(nearest);
    }
}
