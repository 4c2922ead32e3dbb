/*
 * Stand-in for Google Play services' old location API, which cannot be had here (a device service).
 * Only the members the app calls; LocationClient hands on to Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
