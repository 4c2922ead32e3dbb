/*
 * Runs the reverse geocode lookup in doInBackground and hands the result to delegate.postResult in
 * onPostExecute, on the main thread. delegate starts as null and must be assigned before the
 * lookup finishes.
 */
package zaldator.banjiralerts.global;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Location into {"Address", "State", "Country"} with the Geocoder, off the main thread,
 * and hands it to the delegate. Without a match the object is empty.
 */
public class GetAddressTask extends AsyncTask<Location, Void, JSONObject> {

    public GetAddressTaskInterface delegate = null;
    Context context;

    public GetAddressTask(Context context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(Location... locations) {
        JSONObject result = new JSONObject();
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Only the first Location passed to execute is used, and at most one address is
            // requested.
            List<Address> addresses = geocoder.getFromLocation(locations[0].getLatitude(), locations[0].getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                result.put("Address", address.getAddressLine(0));
                result.put("State", address.getAdminArea());
                result.put("Country", address.getCountryName());
            }
        } catch (IOException | JSONException ex) {
            // A geocoder I/O failure is only printed; the object is still returned as far as it
            // was filled, so the delegate is still called.
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        delegate.postResult(result);
    }
}
