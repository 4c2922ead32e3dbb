/*
 * Stand-in for Google Play services' old location API, which cannot be had here (a device service).
 * Only the members the app calls; LocationClient hands on to Android's own LocationManager.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {
    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
