/*
 * getLocation takes the newest cached fix across the enabled providers and also registers a
 * one-shot listener for each provider. Both paths end in setLocation. It writes the coordinates
 * first, then tries a reverse geocode in the Chinese locale to get the first address line.
 */
package com.minonor.mahua.jsscope;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.minonor.mahua.MyApplication;
import com.minonor.mahua.SystemUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Fills MyApplication's latitude, longitude and address from the phone's newest known fix, and
 * asks each provider for its next fix so that later calls are fresh. Without the location
 * permission, or with no fix yet, the fields stay as they are.
 */
public class BDLocationHelper {

    public static void getLocation(final MyApplication app) {
        // Either permission is enough; the method returns early only when both are missing.
        if (!SystemUtils.selfPermissionGranted(app, Manifest.permission.ACCESS_FINE_LOCATION)
                && !SystemUtils.selfPermissionGranted(app, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists only enabled providers. With none enabled, nothing is requested
        // and no field changes.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the largest getTime. With times 1000 and 5000 it keeps the 5000
            // one, whatever the provider order.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
            // Each listener runs on the main looper and overwrites the fields when its fix
            // arrives, so whichever provider answers last wins.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    setLocation(app, location);
                }
            }, Looper.getMainLooper());
        }
        if (newest != null) {
            setLocation(app, newest);
        }
    }

    private static void setLocation(MyApplication app, Location location) {
        app.latitude = location.getLatitude();
        app.longitude = location.getLongitude();
        // Geocoder.getFromLocation is a blocking call, and it runs on the calling thread, which
        // for listener callbacks is the main looper.
        try {
            List<Address> addresses = new Geocoder(app, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // When the geocoder finds nothing or throws, address keeps its old value while
            // latitude and longitude have already been updated.
            if (addresses != null && !addresses.isEmpty()) {
                app.address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
