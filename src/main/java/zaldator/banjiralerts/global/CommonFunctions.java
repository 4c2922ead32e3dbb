/*
 * Binds to one Context to offer device checks for location providers and network, placeholder
 * cards that open system settings, and favourite-location handling that pairs Parse cloud function
 * calls with a local LocationFavourite table. Saving and deleting call the server first, and the
 * local table and the button icon change only when the reply signals success. Syncing fetches the
 * user's favourites list and then makes one more detail request per entry, so local rows are saved
 * as those replies arrive, in whatever order they come. The layout methods cast the Context to
 * Activity, so those methods need an instance built from an Activity.
 */
package zaldator.banjiralerts.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.parse.ParseFunctions;
import zaldator.banjiralerts.table.LocationFavourite;

import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFunctions {
    /**
     * Used for system services, toasts, resources and starting settings screens, including from
     * the async Parse callbacks below.
     */
    Context context = null;
    SharedPreferences prefs = null;

    public CommonFunctions(Context context) {
        this.context = context;
        // The Parse user id that the favourite methods send is read from this file.
        prefs = context.getSharedPreferences(Constants.PREF_FILE_APP, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored favourite id of the first local match, or "-1" when neither lookup
     * matches.
     */
    public String isLocationFavourite(double latitude, double longitude, String address, String state, String country) {
        String favouriteId = "";

        // Coordinates are matched as the text of String.valueOf, so 3.139 is compared as "3.139"
        // and only an identically stored value matches.
        List<LocationFavourite> isLocationFavourited = LocationFavourite.find(LocationFavourite.class, "LATITUDE = ? AND LONGITUDE = ?", String.valueOf(latitude), String.valueOf(longitude));

        if (isLocationFavourited.size() > 0) {
            favouriteId = isLocationFavourited.get(0).favouriteId;
        } else {
            // The address fallback still finds a favourite whose saved coordinates differ from the
            // ones passed in.
            List<LocationFavourite> isLocationFavouritedByAddress = LocationFavourite.find(LocationFavourite.class, "ADDRESS = ? AND STATE = ? AND COUNTRY = ?", address, state, country);

            if (isLocationFavouritedByAddress.size() > 0) {
                favouriteId = isLocationFavouritedByAddress.get(0).favouriteId;
            } else {
                favouriteId = "-1";
            }
        }

        return favouriteId;
    }

    public int isLocationServiceEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Stays -1 when both providers are off, because none of the branches below match that
        // case.
        int result = -1;

         /*
         * isGPSEnabled = TRUE; isNetworkEnabled = FALSE => 0;
         * isGPSEnabled = FALSE; isNetworkEnabled = TRUE => 1;
         * isGPSEnabled = TRUE; isNetworkEnabled = TRUE => 2;
         */

        if(isGPSEnabled == true && isNetworkEnabled == false)
            result = 0;
        else if(isGPSEnabled == false && isNetworkEnabled == true)
            result = 1;
        else if(isGPSEnabled == true && isNetworkEnabled == true)
            result = 2;

        Log.d(Constants.TAG, "########### result: " + result);
        return result;
    }

    public boolean isNetworkEnabled() {
        boolean isConnected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // With no active network, getActiveNetworkInfo gives null and the method returns false.
        if (networkInfo != null) {
            isConnected = networkInfo.isConnected();
        }

        return isConnected;
    }

    /**
     * The card is inflated against parent only for layout params and is not attached (false), so
     * the caller must add it. Tapping it opens Wi-Fi settings.
     */
    public View getNoNetworkLayout(View parent) {
        Activity activity = (Activity) context;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.no_network_connection, (ViewGroup) parent, false);

        TextView txtDetails = (TextView) layout.findViewById(R.id.txt_details);
        Fonts fonts = new Fonts(context);
        txtDetails.setTypeface(fonts.getRobotoCondensed());

        CardView cardView = (CardView) layout.findViewById(R.id.card_view);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
            }
        });

        return layout;
    }

    /**
     * Built the same way as the no-network card, but a tap opens the location source settings.
     */
    public View getNoGPSLayout(View parent) {
        Activity activity = (Activity) context;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.no_location_service, (ViewGroup) parent, false);

        TextView txtDetails = (TextView) layout.findViewById(R.id.txt_details);
        Fonts fonts = new Fonts(context);
        txtDetails.setTypeface(fonts.getRobotoCondensed());

        CardView cardView = (CardView) layout.findViewById(R.id.card_view);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });

        return layout;
    }

    /**
     * Sends latitude, longitude, address and the stored Parse user id. State and country are not
     * sent and are kept only in the local row. A ParseException is only logged, with no toast, and
     * the button is left unchanged.
     */
    public void saveFavouriteLocation(final FloatingActionButton button, final double latitude, final double longitude, final String address, final String state, final String country) {
        ParseFunctions parseFunctions = new ParseFunctions(context);
        HashMap<String, Object> params = new HashMap<>();
        params.put("lat", latitude);
        params.put("long", longitude);
        params.put("address", address);
        params.put("id", prefs.getString(Constants.PREF_KEY_PARSE_USER_ID, ""));

        parseFunctions.performParseTransaction(Constants.PARSE_SAVE_FAVOURITE_LOCATION, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    // The reply's text form is the new favourite id, and "-1" signals that the
                    // server did not save it.
                    String favouriteId = object.toString();

                    if (!favouriteId.equals("-1")) {
                        LocationFavourite locationFavourite = new LocationFavourite(favouriteId, address, state, country, latitude, longitude);
                        locationFavourite.save();

                        Toast.makeText(context, "Location added to favourites", Toast.LENGTH_LONG).show();

                        button.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_white));
                        // Stores the server id on the button under KEY_FAVOURITE_ID so that it can
                        // be read back from the button later.
                        button.setTag(R.id.KEY_FAVOURITE_ID, favouriteId);
                    } else {
                        Toast.makeText(context, "An error has occcured. Please try again.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.e(Constants.TAG, e.toString());
                }
            }
        });
    }

    /**
     * Only the favourite id goes to the server. A reply of "0" removes every local row with that
     * id and restores the outline icon. Any other reply shows an error toast and keeps the local
     * row.
     */
    public void deleteFavouriteLocation(final FloatingActionButton button, final String favouriteId) {
        ParseFunctions parseFunctions = new ParseFunctions(context);
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", favouriteId);

        parseFunctions.performParseTransaction(Constants.PARSE_DELETE_FAVOURITE_LOCATION, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    if (object.toString().equals("0")) {
                        LocationFavourite.deleteAll(LocationFavourite.class, "FAVOURITE_ID = ?", favouriteId);

                        Toast.makeText(context, "Location removed from favourites", Toast.LENGTH_LONG).show();

                        button.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_outline_white));
                    } else {
                        Toast.makeText(context, "An error has occcured. Please try again.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.e(Constants.TAG, e.toString());
                }
            }
        });
    }

    public void syncFavouritesWithServer() {
        // Declared final because the callback reuses this same instance for every per-favourite
        // detail request.
        final ParseFunctions parseFunctions = new ParseFunctions(context);
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", prefs.getString(Constants.PREF_KEY_PARSE_USER_ID, ""));
        parseFunctions.performParseTransaction(Constants.PARSE_GET_FAVOURITE_LOCATION, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    Gson gson = new Gson();
                    // The reply is turned back into JSON text with Gson so that org.json can parse
                    // it. It must serialise as an array, or the JSONException path is taken.
                    String result = gson.toJson(object);
                    JSONArray resultArray = null;

                    try {
                        resultArray = new JSONArray(result);

                        // If any entry lacks "Lat" or "Long", the exception ends the loop, and
                        // detail requests already sent for earlier entries still complete.
                        for(int i = 0; i < resultArray.length(); i++) {
                            JSONObject favouriteObject = resultArray.getJSONObject(i);
                            // Each entry gets its own map because the requests run asynchronously.
                            // This map hides the outer params inside the loop.
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("lat", favouriteObject.getDouble("Lat"));
                            params.put("long", favouriteObject.getDouble("Long"));

                            getFavouriteDetails(parseFunctions, params, favouriteObject);
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                } else {
                    Log.e(Constants.TAG, e.toString());
                }
            }
        });
    }

    /**
     * The list entry is final so that the callback can still read it after this method returns.
     * The saved row combines the entry's id, address and coordinates with the forecast fields from
     * the reply.
     */
    private void getFavouriteDetails(ParseFunctions parseFunctions, HashMap<String, Object> params, final JSONObject object) {
        parseFunctions.performParseTransaction(Constants.PARSE_GET_FAVOURITE_DETAILS, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object response, ParseException e) {
                if (e == null) {
                    Gson gson = new Gson();
                    String result = gson.toJson(response);
                    JSONObject resultObj = null;

                    try {
                        resultObj = new JSONObject(result);

                        // State and country are stored empty because the list entries do not carry
                        // them.
                        LocationFavourite locationFavourite = new LocationFavourite(object.getString("ObjectId"), object.getString("Address"), "", "", object.getDouble("Lat"), object.getDouble("Long"));
                        locationFavourite.setLocationForecast(resultObj.getString("Icon"), resultObj.getString("Description"), resultObj.getDouble("RainPtg"));
                        locationFavourite.save();
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                } else {
                    Log.e(Constants.TAG, e.toString());
                }
            }
        });
    }

    /**
     * Returns the text of a file in assets, read as UTF-8, or null when it cannot be read.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
