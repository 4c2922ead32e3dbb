/*
 * Stand-in for Google Play services' old location API, which cannot be had here (a device service).
 * Only the members the app calls; LocationClient hands on to Android's own LocationManager.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    /** The stand-in is always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
