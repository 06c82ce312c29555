package com.welvavik.samrtlockb.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The phone's last known position, sent with lock bindings and verify logs. initLocation takes
 * the newest fix the providers hold and asks each for one fresh fix; 0 stands for "no fix yet".
 */
public class LocationUtils {

    private static double longitude;
    private static double latitude;

    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void initLocation(Context context) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no location permission, or the provider went away: keep what is known
            }
        }
        setLocation(newest);
    }

    private static synchronized void setLocation(Location location) {
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
    }

    public static synchronized double getLongitude() {
        return longitude;
    }

    public static synchronized double getLatitude() {
        return latitude;
    }
}
