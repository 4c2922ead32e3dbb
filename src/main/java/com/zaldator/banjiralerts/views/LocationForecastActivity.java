package com.zaldator.banjiralerts.views;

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

import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.adapters.LocationForecastAdapter;
import com.zaldator.banjiralerts.custom.ExtendedScrollView;
import zaldator.banjiralerts.global.CommonFunctions;
import zaldator.banjiralerts.global.Fonts;
import zaldator.banjiralerts.global.GetAddressTask;
import zaldator.banjiralerts.global.GetAddressTaskInterface;
import com.zaldator.banjiralerts.parse.ParseFunctions;
import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the forecast, alerts and contacts for one coordinate. It resolves the address for the
 * toolbar title and lets the user toggle the place as a favourite.
 */
public class LocationForecastActivity extends ActionBarActivity implements View.OnClickListener, GetAddressTaskInterface {

    SharedPreferences prefs;
    double latitude;
    double longitude;
    ProgressBar progressBar;
    LinearLayout itemContainer;
    LocationForecastAdapter locationForecastAdapter;
    Button btnError;
    FloatingActionButton btnFavourite;
    CommonFunctions commonFunctions;
    Toolbar locationToolbar;
    String locationState;
    String locationCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_fragment);
        prefs = this.getSharedPreferences("APP_PARAMETERS", Context.MODE_PRIVATE);

        // Coordinates come from the launching intent. Without extras, the stored current position
        // is used, and it falls back to 0,0 when none was saved.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            latitude = bundle.getDouble("lat");
            longitude = bundle.getDouble("long");
        } else {
            // The position is stored as a float, so the widened double carries only float
            // precision.
            latitude = prefs.getFloat("current_latitude", 0);
            longitude = prefs.getFloat("current_longitude", 0);
        }
        ExtendedScrollView scrollView = (ExtendedScrollView) findViewById(R.id.scrollview);
        locationToolbar = (Toolbar) findViewById(R.id.location_toolbar);
        // Placeholder title that postResult replaces with the resolved address.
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

        // locationForecastAdapter is created only on this branch, so it stays null when the
        // network is off.
        if (commonFunctions.isNetworkEnabled()) {
            getAddress(latitude, longitude);

            // The adapter must exist before populateForecastDetails, because its callback writes
            // into it.
            locationForecastAdapter = new LocationForecastAdapter(this, itemContainer, itemContainer);

            populateForecastDetails(latitude, longitude);
        } else {

            itemContainer.addView(commonFunctions.getNoNetworkLayout(itemContainer), 0);
            // No address is looked up, so the favourite button stays a no-op.
            locationToolbar.setTitle("");
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    private void populateForecastDetails(double latitude, double longitude) {

        // On retry this hides the error button and shows the spinner again. On first load the
        // spinner is already visible, so nothing changes.
        if (progressBar.getVisibility() == View.INVISIBLE) {
            btnError.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("lat", latitude);
        parameters.put("long", longitude);
        // Language defaults to EN when no app_language preference is stored.
        parameters.put("lang", prefs.getString("app_language", "EN"));
        ParseFunctions parseFunctions = new ParseFunctions(this);
        parseFunctions.performParseTransaction("MainGet", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e == null) {
                    Gson gson = new Gson();
                    String json = gson.toJson(o);
                    JSONObject responseObject;
                    try {
                        responseObject = new JSONObject(json);
                        Log.d("BANJIR_ALERTS", responseObject.toString());
                        // All three sections are read before the adapter is touched, so a missing
                        // key adds none of them.
                        JSONObject forecast = responseObject.getJSONObject("Forecast");
                        JSONArray alerts = responseObject.getJSONArray("Alerts");
                        JSONArray jpsContacts = responseObject.getJSONArray("JPSContacts");
                        locationForecastAdapter.addRainForecast(forecast);
                        locationForecastAdapter.addRecentAlerts(alerts);
                        locationForecastAdapter.addJPSContact(jpsContacts);
                        // The spinner is hidden only after all three sections have been added.
                        progressBar.setVisibility(View.INVISIBLE);
                    } catch (JSONException | java.text.ParseException ex) {
                        // A reply that cannot be read is a failure too: the retry button shows.
                        ex.printStackTrace();
                        progressBar.setVisibility(View.INVISIBLE);
                        btnError.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failed cloud call swaps the spinner for the retry button.
                    Log.e("BANJIR_ALERTS", e.toString());
                    progressBar.setVisibility(View.INVISIBLE);
                    btnError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getAddress(double latitude, double longitude) {

        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Without a Geocoder no lookup runs. postResult is then never called and the toolbar keeps
        // its placeholder title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()) {
            GetAddressTask getAddressTask = new GetAddressTask(this);
            getAddressTask.delegate = this;
            getAddressTask.execute(location);
        }
    }

    @Override
    public void postResult(JSONObject address) {

        try {
            String localisedAddress = address.getString("Address");
            String state = address.getString("State");
            String country = address.getString("Country");
            locationToolbar.setTitle(localisedAddress);
            locationState = state;
            locationCountry = country;

            // "-1" means no favourite matches. Otherwise the returned id is kept in the button
            // tag.
            String favouriteId = commonFunctions.isLocationFavourite(latitude, longitude, localisedAddress, state, country);
            if (!favouriteId.equals("-1")) {
                btnFavourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white));
                btnFavourite.setTag(R.id.KEY_FAVOURITE_ID, favouriteId);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_favourite:
                // The toolbar title serves as the stored address once postResult has set it and
                // the state. Before that (offline, no geocoder, or still looking up) the title is
                // empty or a placeholder, and tapping does nothing.
                String localisedAddress = locationToolbar.getTitle().toString();
                if (locationState != null) {
                    // Rechecked on every tap instead of being read from the tag set in postResult.
                    String favouriteId = commonFunctions.isLocationFavourite(latitude, longitude, localisedAddress, locationState, locationCountry);
                    if (!favouriteId.equals("-1")) {
                        commonFunctions.deleteFavouriteLocation(btnFavourite, favouriteId);
                    } else {
                        commonFunctions.saveFavouriteLocation(btnFavourite, latitude, longitude, locationToolbar.getTitle().toString(), locationState, locationCountry);
                    }
                }
                break;

            case R.id.btn_error:
                //retry retrieving the location forecast
                populateForecastDetails(latitude, longitude);
                break;
        }
    }
}
