/*
 * Shows the rain forecast, recent alerts and contacts for one coordinate and lets the user mark
 * that place as a favourite. The coordinate comes from the fragment arguments or, without them,
 * from the last position stored in preferences. When the network and location service checks pass,
 * onCreateView starts two independent asynchronous jobs. One is a geocoder lookup whose postResult
 * sets the toolbar address, state, country and favourite icon; the other is a MainGet cloud
 * request whose reply fills the item container through the adapter. The favourite button acts only
 * once postResult has stored the state, and the retry button reissues the forecast request.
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

import zaldator.banjiralerts.MyActivity;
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

public class HomeFragment extends Fragment implements View.OnClickListener, GetAddressTaskInterface {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Set once in onCreateView and reused by the retry button, the favourite toggle and
     * postResult's favourite check.
     */
    double latitude;
    double longitude;
    /**
     * Null until postResult reads a geocoder result. onClick uses that null to tell that no
     * address has arrived yet.
     */
    String locationState;
    String locationCountry;
    CommonFunctions commonFunctions;

    Button btnError;
    LinearLayout itemContainer;
    LocationForecastAdapter locationForecastAdapter;
    ProgressBar progressBar;

    Toolbar locationToolbar;
    FloatingActionButton btnFavourite;

    ActionBar  actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);


        // The host activity must be MyActivity for this cast. The shared action bar title is
        // cleared because the location toolbar shows the address instead.
        actionBar = ((MyActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");

        prefs = getActivity().getSharedPreferences("APP_PARAMETERS", getActivity().MODE_PRIVATE);
        editor = prefs.edit();
        Bundle b = getArguments();
        if (b != null) {
            latitude = b.getDouble("lat");
            longitude = b.getDouble("long");
        } else {
            // Stored positions are floats, widened to double here. With nothing stored, both
            // default to 0, so the screen asks about latitude 0, longitude 0.
            longitude = prefs.getFloat("current_longitude", 0);
            latitude = prefs.getFloat("current_latitude", 0);
        }

        ExtendedScrollView scrollView = (ExtendedScrollView) rootView.findViewById(R.id.scrollview);
        initializeScroller(scrollView);

        locationToolbar = (Toolbar) rootView.findViewById(R.id.location_toolbar);
        locationToolbar.setTitleTextAppearance(getActivity(), R.style.ToolbarTitle);
        locationToolbar.setTitle("Obtaining location...");

        btnFavourite = (FloatingActionButton) rootView.findViewById(R.id.button_favourite);
        btnFavourite.setOnClickListener(this);

        commonFunctions = new CommonFunctions(getActivity());

        Fonts fonts = new Fonts(getActivity());

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        btnError = (Button) rootView.findViewById(R.id.btn_error);
        btnError.setTypeface(fonts.getRobotoLight());
        btnError.setOnClickListener(this);

        itemContainer = (LinearLayout) rootView.findViewById(R.id.item_container);

        if (commonFunctions.isNetworkEnabled()) {
            // Only a value greater than zero lets the lookups start; zero or below shows the
            // no-GPS layout instead.
            int locationServiceSetting = commonFunctions.isLocationServiceEnabled();

            if (locationServiceSetting > 0) {
                getAddress(latitude, longitude);

                // The adapter must exist before populateForecastDetails sends its request, because
                // the reply callback writes into it.
                locationForecastAdapter = new LocationForecastAdapter(getActivity(), itemContainer, itemContainer);

                populateForecastDetails(latitude, longitude);
            } else {
                // Both fallback layouts go in at index 0 of the container. No lookup runs in these
                // branches, so the state stays null and the favourite button does nothing.
                itemContainer.addView(commonFunctions.getNoGPSLayout(itemContainer), 0);
                locationToolbar.setTitle("");
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            itemContainer.addView(commonFunctions.getNoNetworkLayout(itemContainer), 0);
            locationToolbar.setTitle("");
            progressBar.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    /**
     * Sends the coordinates and the stored app language (EN when none is stored) to the MainGet
     * cloud function and hands the reply's three parts to the adapter.
     */
    private void populateForecastDetails(double latitude, double longitude) {
        // An invisible progress bar means an earlier attempt has finished, so a retry hides the
        // retry button and shows the spinner again.
        if (progressBar.getVisibility() == View.INVISIBLE) {
            btnError.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("lat", latitude);
        parameters.put("long", longitude);
        parameters.put("lang", prefs.getString("app_language", "EN"));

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

                        // All three parts are read before any is given to the adapter, so a reply
                        // missing Forecast, Alerts or JPSContacts fails without adding anything.
                        JSONObject forecast = result.getJSONObject("Forecast");
                        JSONArray alerts = result.getJSONArray("Alerts");
                        JSONArray jpsContact = result.getJSONArray("JPSContacts");

                        // One of these adapter methods can throw java.text.ParseException, which
                        // the catch below treats like an unreadable reply.
                        locationForecastAdapter.addRainForecast(forecast);
                        locationForecastAdapter.addRecentAlerts(alerts);
                        locationForecastAdapter.addJPSContact(jpsContact);

                        progressBar.setVisibility(View.INVISIBLE);
                    } catch (JSONException | java.text.ParseException ex) {
                        // A reply that cannot be read is a failure too: the retry button shows.
                        ex.printStackTrace();
                        progressBar.setVisibility(View.INVISIBLE);
                        btnError.setVisibility(View.VISIBLE);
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
     * Starts a background address lookup whose answer reaches postResult through the delegate. The
     * Location only carries the coordinates, so its provider name is empty. Below Gingerbread or
     * without a Geocoder, no lookup runs: the toolbar keeps its "Obtaining location..." title and
     * the favourite button stays inactive.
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
        // All three fields are read before anything changes, so a result missing one of them
        // leaves the title, state and country as they were.
        try {
            String address = addressJSON.getString("Address");
            String state = addressJSON.getString("State");
            String country = addressJSON.getString("Country");

            locationToolbar.setTitle(address);
            locationState = state;
            locationCountry = country;

            // isLocationFavourite answers "-1" for a place that is not stored. Any other answer is
            // kept on the button tag under KEY_FAVOURITE_ID, and the button gets the filled
            // favourite icon.
            String isFavourite = commonFunctions.isLocationFavourite(latitude, longitude, address, state, country);

            if (!isFavourite.equals("-1")) {
                btnFavourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white));
                btnFavourite.setTag(R.id.KEY_FAVOURITE_ID, isFavourite);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the action bar once the scroll offset reaches the theme's action bar height and shows
     * it again only at the very top. With a height of 168 pixels, scrolling to 100 changes
     * nothing, 200 hides the bar, going back to 100 keeps it hidden and 0 shows it. The isShowing
     * checks stop hide and show from being repeated on every scroll event.
     */
    private void initializeScroller(final ExtendedScrollView scrollView) {
        // Calculate ActionBar height
        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize}
        );
        // getDimension returns pixels and falls back to 0 if the theme has no action bar size. The
        // TypedArray is recycled right after reading, as the framework expects.
        final float actionBarHeight = styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        scrollView.setOnScrollChangedListener(new ExtendedScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int old_l, int old_t) {
                final float y = who.getScrollY();
                if (y >= actionBarHeight && actionBar.isShowing())
                    actionBar.hide();
                else if (y == 0 && !actionBar.isShowing())
                    actionBar.show();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_favourite:

                // The toolbar title is the address once postResult has set it and the state. Until
                // then (no network or location, no geocoder, or still looking up) the button does
                // nothing.
                String address = locationToolbar.getTitle().toString();

                if (locationState != null) {
                    // Favourite status is checked again at click time rather than read from the
                    // button tag, so the toggle follows the stored data. A stored place is deleted
                    // using that answer; otherwise a new favourite is saved from the current
                    // title, state and country.
                    String isFavourite = commonFunctions.isLocationFavourite(latitude, longitude, address, locationState, locationCountry);

                    if (!isFavourite.equals("-1")) {
                        commonFunctions.deleteFavouriteLocation(btnFavourite, isFavourite);
                    } else {
                        commonFunctions.saveFavouriteLocation(btnFavourite, latitude, longitude, locationToolbar.getTitle().toString(), locationState, locationCountry);
                    }
                }
                break;
            case R.id.btn_error:
                // Retries with the same coordinates; populateForecastDetails swaps the retry
                // button for the spinner.
                populateForecastDetails(latitude, longitude);
                break;
        }
    }
}
