/*
 * Stand-in for Google Play services' old location API, which cannot be had here (a device service).
 * Only the members the app calls; LocationClient hands on to Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    private final LocationManager locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    /** Reports onConnected; a client that is already connected is left as it is. */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        callbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Each fix of every enabled provider reaches the listener on the main thread, until it is removed. */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (listeners.get(listener) == this) {
                    listener.onLocationChanged(location);
                }
            }
        };
        listeners.put(listener, forward);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    public Location getLastLocation() {
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }
}
