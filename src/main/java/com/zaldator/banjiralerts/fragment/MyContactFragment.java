/*
 * onCreateView inflates the contact layout and returns it without looking up any views. The rest
 * of the class works on its view fields. It has a MainGet cloud request that fills the adapter
 * with the forecast and alerts, and a geocoder lookup whose postResult stores the toolbar address,
 * state and country. It also has a scroll listener that hides and shows the action bar, and a
 * click handler that saves the current place as a favourite or retries the request.
 */
package com.zaldator.banjiralerts.fragment;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.adapters.LocationForecastAdapter;
import com.zaldator.banjiralerts.custom.ExtendedScrollView;
import zaldator.banjiralerts.global.GetAddressTask;
import zaldator.banjiralerts.global.GetAddressTaskInterface;
import com.zaldator.banjiralerts.parse.ParseFunctions;
import com.zaldator.banjiralerts.table.LocationFavourite;
import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContactFragment extends Fragment implements View.OnClickListener, GetAddressTaskInterface {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    double latitude;
    double longitude;
    /**
     * Null until postResult has read a geocoder result; onClick saves whatever value is held at
     * that moment.
     */
    String locationState;
    String locationCountry;

    Button btnError;
    LinearLayout itemContainer;
    LocationForecastAdapter locationForecastAdapter;
    ProgressBar progressBar;

    Toolbar locationToolbar;
    FloatingActionButton btnFavourite;

    ActionBar  actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_contact_fragment, container, false);

        return rootView;
    }

    /**
     * Requests MainGet for the coordinates with the language fixed at EN, and passes only the
     * Forecast and Alerts parts of the reply to the adapter.
     */
    private void populateForecastDetails(double latitude, double longitude) {
        // An invisible progress bar marks a finished attempt, so a retry hides the retry button
        // and shows the spinner again.
        if (progressBar.getVisibility() == View.INVISIBLE) {
            btnError.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("lat", latitude);
        parameters.put("long", longitude);
        parameters.put("lang", "EN");

        ParseFunctions parseFunctions = new ParseFunctions(getActivity());
        parseFunctions.performParseTransaction("MainGet", parameters, new FunctionCallback<Object>() {
            public void done(Object object, ParseException e) {
                if (e == null) {
                    Gson gson = new Gson();
                    // Gson turns the reply Object into JSON text so that org.json can read its
                    // named fields.
                    String objectString = gson.toJson(object);

                    try {
                        JSONObject result = new JSONObject(objectString);

                        Log.d("BANJIR_ALERTS", result.toString());

                        // Both parts are read before either reaches the adapter, so a reply
                        // missing one of them adds nothing.
                        JSONObject forecast = result.getJSONObject("Forecast");
                        JSONArray alerts = result.getJSONArray("Alerts");

                        locationForecastAdapter.addRainForecast(forecast);
                        locationForecastAdapter.addRecentAlerts(alerts);

                        progressBar.setVisibility(View.INVISIBLE);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (java.text.ParseException ex) {
                        ex.printStackTrace();
                    }

                } else {
                    // Parse.com call failed
                    Log.e("BANJIR_ALERTS", e.toString());
                    progressBar.setVisibility(View.INVISIBLE);
                    btnError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Starts a background address lookup that answers through postResult. The Location only
     * carries the coordinates, and below Gingerbread or without a Geocoder nothing is looked up.
     */
    private void getAddress(double latitude, double longitude) {
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()) {
            GetAddressTask getAddress = new GetAddressTask(getActivity());
            getAddress.delegate = this;
            getAddress.execute(loc);
        }
    }

    @Override
    public void postResult(JSONObject addressJSON) {
        // Fields are applied one at a time, so if State is missing, the title already shows the
        // new address but the state and country keep their earlier values.
        try {
            locationToolbar.setTitle(addressJSON.getString("Address"));
            locationState = addressJSON.getString("State");
            locationCountry = addressJSON.getString("Country");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * At or beyond the action bar height the bar hides, and only a scroll offset of exactly 0
     * shows it again; offsets in between leave it as it is.
     */
    private void initializeScroller(final ExtendedScrollView scrollView) {
        // Calculate ActionBar height
        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize}
        );
        // The height is in pixels and falls back to 0 when the theme has no action bar size; the
        // TypedArray is recycled once read.
        final float actionBarHeight = styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        scrollView.setOnScrollChangedListener(new ExtendedScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int old_l, int old_t) {
                final float y = who.getScrollY();
                if (y >= actionBarHeight && actionBar.isShowing())
                    actionBar.hide();
                else if (y == 0  && !actionBar.isShowing())
                    actionBar.show();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_favourite:
                Log.d("BANJIR_ALERTS", "ADD TO FAVVV!!!");
                // Each press builds and saves a new LocationFavourite from the toolbar title, the
                // stored state and country, and the coordinates.
                LocationFavourite locationFavourite = new LocationFavourite(locationToolbar.getTitle().toString(), locationState, locationCountry, latitude, longitude);
                locationFavourite.save();
                break;
            case R.id.btn_error:
                // Retries with the same coordinates; populateForecastDetails swaps the retry
                // button for the spinner.
                populateForecastDetails(latitude, longitude);
                break;
        }
    }
}
