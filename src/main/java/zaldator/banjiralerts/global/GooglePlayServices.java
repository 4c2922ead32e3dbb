/*
 * Checks that Google Play services is available, builds the location request settings, and reads
 * the last known location into a JSONObject. When the service is missing, the library's resolution
 * dialog is wrapped in an ErrorDialogFragment and shown through the Activity's fragment manager.
 * getLocation runs that same check first, so a failed check can show the dialog and returns an
 * empty object. An empty object also comes back when no last location is known.
 */
package zaldator.banjiralerts.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayServices {
    /**
     * Passed to getErrorDialog, so the outcome of the resolution screen returns to the activity
     * under this request code.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    Context context = null;
    Activity activity = null;

    public GooglePlayServices(Activity activity) {
        this.activity = activity;
        context = activity;
    }

    public boolean isServiceConnected() {
        boolean isGooglePlayServicesAvailable = false;

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (resultCode == ConnectionResult.SUCCESS) {
            Log.d(Constants.TAG, "Google play services is available");

            isGooglePlayServicesAvailable = true;
        } else {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            // getErrorDialog returns null when the user cannot resolve the error, and then nothing
            // is shown and false is returned.
            if (errorDialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(errorDialog);
                errorFragment.show(activity.getFragmentManager(), Constants.TAG);
            }
        }

        return isGooglePlayServicesAvailable;
    }

    /**
     * Only builds the request; no updates start until the caller hands it to a location client.
     */
    public LocationRequest initializeLocationClient() {

        // Create a new global location parameters object
        LocationRequest locationRequest = LocationRequest.create();


        // Set the update interval
        locationRequest.setInterval(Constants.LOCATION_UTILITIES_UPDATE_INTERVAL);

        // Use balanced power accuracy
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Set the interval ceiling to one second
        locationRequest.setFastestInterval(Constants.FAST_INTERVAL_CEILING_IN_MILLISECONDS);

        return locationRequest;
    }

    public JSONObject getLocation(LocationClient locationClient) {
        JSONObject obj = new JSONObject();

        if (isServiceConnected()) {
            Location currentLocation = locationClient.getLastLocation();
            if (currentLocation != null) {
                try {
                    // Callers must read the values back under exactly these key strings.
                    obj.put("Latitude", currentLocation.getLatitude());
                    obj.put("Longtiude", currentLocation.getLongitude());
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }

        return obj;
    }
}
