/*
 * Stand-in for Google Play services' old location API, which cannot be had here (a device service).
 * Only the members the app calls; LocationClient hands on to Android's own LocationManager.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    /** The stand-in has no failure that a user could resolve. */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution");
    }
}
