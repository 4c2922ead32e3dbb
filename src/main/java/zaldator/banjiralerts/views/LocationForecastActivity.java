package zaldator.banjiralerts.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.adapters.LocationForecastAdapter;
import com.zaldator.banjiralerts.custom.ExtendedScrollView;
import zaldator.banjiralerts.global.CommonFunctions;
import zaldator.banjiralerts.global.Fonts;
import zaldator.banjiralerts.global.GetAddressTask;
import zaldator.banjiralerts.global.GetAddressTaskInterface;
import zaldator.banjiralerts.parse.ParseFunctions;

import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the forecast, recent alerts and river cameras for one coordinate pair, and lets the user
 * toggle that place as a favourite.
 */
public class LocationForecastActivity extends ActionBarActivity implements View.OnClickListener, GetAddressTaskInterface {

    LocationForecastAdapter locationForecastAdapter;
    double latitude;
    double longitude;
    String locationState;
    String locationCountry;
    CommonFunctions commonFunctions;
    ProgressBar progressBar;
    Toolbar locationToolbar;
    FloatingActionButton btnFavourite;
    LinearLayout itemContainer;
    Button btnError;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_fragment);

        prefs = this.getSharedPreferences("APP_PARAMETERS", Context.MODE_PRIVATE);

        // Intent coordinates win when present. Otherwise the last stored position is used, read
        // back as floats and defaulting to 0,0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            latitude = bundle.getDouble("lat");
            longitude = bundle.getDouble("long");
        } else {
            latitude = prefs.getFloat("current_latitude", 0);
            longitude = prefs.getFloat("current_longitude", 0);
        }
        ExtendedScrollView scrollView = (ExtendedScrollView) findViewById(R.id.scrollview);
        locationToolbar = (Toolbar) findViewById(R.id.location_toolbar);
        // This placeholder stays until postResult replaces it with the resolved address.
        locationToolbar.setTitle("Obtaining location...");
        setSupportActionBar(locationToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnFavourite = (FloatingActionButton) findViewById(R.id.button_favourite);
        btnFavourite.setOnClickListener(this);

        Fonts fonts = new Fonts(this);
        commonFunctions = new CommonFunctions(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        btnError = (Button) findViewById(R.id.btn_error);
        btnError.setTypeface(fonts.getRobotoLight());
        btnError.setOnClickListener(this);

        itemContainer = (LinearLayout) findViewById(R.id.item_container);

        // When offline, the no-network view goes on top and the title is cleared. No address is
        // looked up, so the favourite button does nothing.
        if (commonFunctions.isNetworkEnabled()) {
            getAddress(latitude, longitude);

            // The adapter must exist before the request starts, because the response callback
            // writes into it.
            locationForecastAdapter = new LocationForecastAdapter(this, itemContainer, itemContainer);
            populateForecastDetails(latitude, longitude);
        } else {
            itemContainer.addView(commonFunctions.getNoNetworkLayout(itemContainer), 0);
            locationToolbar.setTitle("");
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void populateForecastDetails(double latitude, double longitude) {
        // On a retry the spinner is hidden and the error button is showing, so swap them back
        // before the new request.
        if (progressBar.getVisibility() == View.INVISIBLE) {
            btnError.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("lat", latitude);
        params.put("long", longitude);
        // The language falls back to EN when none has been stored.
        params.put("lang", prefs.getString("app_language", "EN"));

        ParseFunctions parseFunctions = new ParseFunctions(this);
        parseFunctions.performParseTransaction("MainGet", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object o, ParseException e) {

                if (e == null) {
                    //I got the response!
                    final Gson gson = new Gson();
                    String json = gson.toJson(o);

                    try {

                        // A missing Forecast, Alerts or RiverCamera key throws before the adapter
                        // is filled, and the retry button shows.
                        JSONObject jsonObject = new JSONObject(json);
                        Log.d("BANJIR_ALERTS", jsonObject.toString());

                        JSONObject forecastObject = jsonObject.getJSONObject("Forecast");
                        JSONArray alertsArray = jsonObject.getJSONArray("Alerts");
                        JSONArray riverArray = jsonObject.getJSONArray("RiverCamera");

                        locationForecastAdapter.addRainForecast(forecastObject);
                        locationForecastAdapter.addRecentAlerts(alertsArray);
                        locationForecastAdapter.addCameraFeeds(riverArray, "River cameras nearby");
                        progressBar.setVisibility(View.INVISIBLE);
                    } catch (JSONException | java.text.ParseException e1) {
                        e1.printStackTrace();
                        progressBar.setVisibility(View.INVISIBLE);
                        btnError.setVisibility(View.VISIBLE);
                    }
                } else {
                    // When the request fails, the spinner is hidden and the error button is shown;
                    // clicking that button retries.
                    Log.e("BANJIR_ALERTS", e.toString());
                    progressBar.setVisibility(View.INVISIBLE);
                    btnError.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Resolves the address in the background and delivers it to postResult. Without a geocoder the
     * title keeps its placeholder.
     */
    private void getAddress(double latitude, double longitude) {

        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        // Geocoder.isPresent() is available from Gingerbread onwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()) {
            GetAddressTask getAddressTask = new GetAddressTask(this);
            getAddressTask.delegate = this;
            getAddressTask.execute(location);
        }
    }


    /**
     * Callback from GetAddressTask. It sets the title and the state and country, then marks the
     * button if a stored favourite matches; "-1" means no match.
     */
    @Override
    public void postResult(JSONObject result) {
        try {
            // A missing key stops everything here, before the title is set.
            String locationName = result.getString("Address");
            String state = result.getString("State");
            String country = result.getString("Country");

            locationToolbar.setTitle(locationName);
            locationState = state;
            locationCountry = country;

            String favouriteDBId = commonFunctions.isLocationFavourite(latitude, longitude, locationName, locationState, locationCountry);
            if (!favouriteDBId.equals("-1")) {
                btnFavourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white));
                btnFavourite.setTag(R.id.KEY_FAVOURITE_ID, favouriteDBId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_favourite:
                // The toolbar title serves as the location name once postResult has set it and the
                // state. Until then (offline, no geocoder, or still looking up) there is nothing
                // to save.
                String locationName = locationToolbar.getTitle().toString();
                if (locationState == null) return;

                // The check is repeated at click time so the button toggles: an existing favourite
                // is deleted, otherwise the place is saved.
                String favouriteDBId = commonFunctions.isLocationFavourite(latitude, longitude, locationName, locationState, locationCountry);
                if (!favouriteDBId.equals("-1")) {
                    commonFunctions.deleteFavouriteLocation(btnFavourite, favouriteDBId);
                } else {
                    commonFunctions.saveFavouriteLocation(btnFavourite, latitude, longitude, locationToolbar.getTitle().toString(), locationState, locationCountry);
                }
                break;

            // Retry after a failed request. This is the last case, so it needs no break.
            case R.id.btn_error:
                populateForecastDetails(latitude, longitude);
        }
    }
}
