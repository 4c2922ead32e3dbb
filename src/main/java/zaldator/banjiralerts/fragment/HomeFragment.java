/*
 * Builds the home screen forecast for one location. The coordinates come from the fragment
 * arguments, or else from the last saved current position. With both the network and the location
 * service available, it starts a background address lookup and a MainGet Parse request. The
 * request's reply fills the item container with the rain forecast, recent alerts and nearby river
 * cameras through LocationForecastAdapter. The address reply sets the toolbar title and the
 * favourite icon. A failed request shows a retry button that sends it again, and the floating
 * button saves or deletes the location as a favourite.
 */
package zaldator.banjiralerts.fragment;

import android.content.Context;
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

public class HomeFragment extends Fragment implements View.OnClickListener, GetAddressTaskInterface {
    /**
     * Set once in onCreateView and then shared by the forecast request, the retry, and both
     * favourite checks.
     */
    double latitude;
    double longitude;
    /**
     * Stays null until postResult has run. onClick reads null as meaning the address is not yet
     * known.
     */
    String locationState;
    String locationCountry;
    Button btnError;
    CommonFunctions commonFunctions;
    LocationForecastAdapter locationForecastAdapter;
    LinearLayout itemContainer;
    ProgressBar progressBar;
    FloatingActionButton btnFavourite;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    Toolbar locationToolbar;
    ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);

        // The cast means this fragment can only be hosted by MyActivity.
        actionBar = ((MyActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");

        prefs = getActivity().getSharedPreferences("APP_PARAMETERS",
                Context.MODE_PRIVATE);
        editor = prefs.edit();

        Bundle bundle = getArguments();
        if (bundle != null) {
            latitude = bundle.getDouble("lat");
            longitude = bundle.getDouble("long");
        } else {
            // The saved position is stored as floats, so it is widened back to double. When
            // nothing has been saved, both coordinates are 0.
            latitude = prefs.getFloat("current_latitude", 0);
            longitude = prefs.getFloat("current_longitude", 0);
        }

        ExtendedScrollView observableScrollView =
                (ExtendedScrollView) rootView.findViewById(R.id.scrollview);

        locationToolbar = (Toolbar) rootView.findViewById(R.id.location_toolbar);
        locationToolbar.setTitleTextAppearance(getActivity(), R.style.ToolbarTitle);
        locationToolbar.setTitle("Obtaining location...");

        btnFavourite = (FloatingActionButton) rootView.findViewById(R.id.button_favourite);
        btnFavourite.setOnClickListener(HomeFragment.this);

        commonFunctions = new CommonFunctions(getActivity());
        Fonts fonts = new Fonts(getActivity());

        progressBar = ((ProgressBar) rootView.findViewById(R.id.progress_bar));
        btnError = ((Button) rootView.findViewById(R.id.btn_error));
        btnError.setTypeface(fonts.getRobotoLight());
        btnError.setOnClickListener(HomeFragment.this);

        itemContainer = (LinearLayout) rootView.findViewById(R.id.item_container);

        // The network is checked first, so without it the no-network layout shows whatever the
        // location service state is.
        if(commonFunctions.isNetworkEnabled()) {
            int isLocationServiceEnabled = commonFunctions.isLocationServiceEnabled();
            if(isLocationServiceEnabled > 0) {
                getAddress(latitude, longitude);
                // The adapter is created only on this path. btnError becomes visible only from
                // populateForecastDetails, so a retry always finds the adapter set.
                locationForecastAdapter = new LocationForecastAdapter(getActivity(),
                        itemContainer, itemContainer);
                populateForecastDetails(latitude, longitude);
            } else {
                // Index 0 puts the message first in the container. The title and spinner are
                // cleared because no request is sent.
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

    private void populateForecastDetails(final double latitude, final double longitude) {
        // The spinner is hidden after a failed reply, so on a retry the error button gives way to
        // it. On the first call the spinner is left as it is.
        if (progressBar.getVisibility() == View.INVISIBLE) {
            btnError.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("lat", latitude);
        parameters.put("long", longitude);
        // Defaults to EN, which matches the default the tips database uses for app_language.
        parameters.put("lang", prefs.getString("app_language", "EN"));

        ParseFunctions parseFunctions = new ParseFunctions(getActivity());

        parseFunctions.performParseTransaction("MainGet",
                parameters,
                new FunctionCallback<Object>() {
                    public void done(Object success, ParseException e) {
                        if (e == null) {
                            Gson gson = new Gson();
                            String json = gson.toJson(success);

                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                Log.d("BANJIR_ALERTS", jsonObject.toString());

                                // All three keys are read before anything is added, so a missing
                                // key adds nothing, and the retry button shows.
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
                            Log.e("BANJIR_ALERTS", e.toString());
                            progressBar.setVisibility(View.INVISIBLE);
                            btnError.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
    }

    private void getAddress(double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        // Look up the address in the background only when a geocoder is available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()) {
            GetAddressTask getAddressTask = new GetAddressTask(getActivity());
            // The delegate must be set before execute, so that the lookup result reaches
            // postResult.
            getAddressTask.delegate = this;
            getAddressTask.execute(location);
        }
    }

    @Override
    public void postResult(JSONObject result) {
        try {
            String address = result.getString("Address");
            String state = result.getString("State");
            String country = result.getString("Country");
            locationToolbar.setTitle(address);
            locationState = state;
            locationCountry = country;

            // A result of "-1" means no stored favourite matches. Any other value is kept on the
            // button under KEY_FAVOURITE_ID and the filled heart icon is shown.
            String isFavourite = commonFunctions.isLocationFavourite(latitude, longitude, address,
                    state, country);
            if (!isFavourite.equals("-1")) {
                btnFavourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white));
                btnFavourite.setTag(R.id.KEY_FAVOURITE_ID, isFavourite);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the action bar once the view scrolls at least one action-bar height, and shows it
     * again only at the very top. For example, with a 56-pixel bar, scrolling to 60 hides it,
     * scrolling back to 30 leaves it hidden, and 0 shows it.
     */
    private void initializeScroller(ExtendedScrollView scrollView) {
        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        final float actionBarHeight = styledAttributes.getDimension(0, 0);
        // The styled attributes are recycled as soon as the height has been read, and only the
        // float is kept for the listener.
        styledAttributes.recycle();

        scrollView.setOnScrollChangedListener(new ExtendedScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                final float y = who.getScrollY();

                if(y >= actionBarHeight && actionBar.isShowing()) {
                    actionBar.hide();
                } else if (y == 0 && !actionBar.isShowing()){
                    actionBar.show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_favourite:
                // The toolbar title serves as the address once postResult has set it and the
                // state. Until then (no network or location service, no geocoder, or still looking
                // up) the button does nothing.
                String address = locationToolbar.getTitle().toString();
                if(locationState != null) {
                    String isFavourite = commonFunctions.isLocationFavourite(latitude, longitude, address,
                            locationState, locationCountry);
                    // The favourite state is checked again against the store at click time rather
                    // than read from the button tag, so a tap toggles whatever is stored now.
                    if (!isFavourite.equals("-1")) {
                        commonFunctions.deleteFavouriteLocation(btnFavourite, isFavourite);
                    } else {
                        // The title is read again here and is the same address string that was
                        // just used for the check.
                        commonFunctions.saveFavouriteLocation(btnFavourite, latitude, longitude,
                                locationToolbar.getTitle().toString(), locationState, locationCountry);
                    }

                }
                break;

            case R.id.btn_error:
                // The retry uses the same coordinates and the same adapter as the first request.
                populateForecastDetails(latitude, longitude);
                break;

            default:
                break;
        }
    }
}
