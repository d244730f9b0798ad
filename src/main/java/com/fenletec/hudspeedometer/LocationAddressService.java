/*
 * Handles each request on the IntentService's worker thread. It reads the ResultReceiver and the
 * Location from the intent's extras, asks a Geocoder in the device's default locale for at most
 * one address, and reports through deliverResult. Both extras must be set, because they are read
 * without a check. The failure text starts as "No address found" and changes only when the
 * Geocoder throws, so a thrown error and an empty answer both reach the receiver as
 * FAILURE_RESULT, each with its own message.
 */
package com.fenletec.hudspeedometer;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the street address of the Location that GpsInfo hands in and sends it back to
 * MainActivity.AddressResultReceiver: result code 0 with the address lines joined into one line,
 * or 1 with a short message when the lookup fails.
 */
public class LocationAddressService extends IntentService {
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    public LocationAddressService() {
        super("LocationAddressService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER");
        Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA");

        List<Address> addresses = null;
        String message = "No address found";
        try {
            addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            message = "Service not available";
        } catch (IllegalArgumentException e) {
            message = "Invalid latitude or longitude used";
        }

        // addresses stays null when either catch ran, so the message set there is sent; an empty
        // list keeps the default text.
        if (addresses == null || addresses.isEmpty()) {
            deliverResult(receiver, FAILURE_RESULT, message);
            return;
        }

        Address address = addresses.get(0);
        StringBuilder line = new StringBuilder();
        // getMaxAddressLineIndex is the last index, not a count, hence the <=; the lines "1 First
        // Street" and "Springfield" join as "1 First Street, Springfield".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                line.append(", ");
            }
            line.append(address.getAddressLine(i));
        }
        deliverResult(receiver, SUCCESS_RESULT, line.toString());
    }

    private void deliverResult(ResultReceiver receiver, int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY", message);
        receiver.send(resultCode, bundle);
    }
}
