/*
 * Shows the stored favourite locations in a pull-to-refresh list and refreshes each one's rain
 * forecast from a cloud function. onRefresh reads every stored favourite, sends one request per
 * location and redraws the list at once from the database. Each reply writes its forecast back to
 * the matching stored record and redraws the list again, so the list is always rebuilt from stored
 * rows rather than from reply data. Tapping a row opens the forecast screen for that row's
 * coordinates.
 */
package com.zaldator.banjiralerts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.adapters.LocationFavouriteAdapter;
import com.zaldator.banjiralerts.parse.ParseFunctions;
import com.zaldator.banjiralerts.table.LocationFavourite;
import com.zaldator.banjiralerts.views.LocationForecastActivity;
import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    SwipeRefreshLayout swipeLayout;
    ProgressBar progressBar;

    LocationFavouriteAdapter locationFavouriteAdapter;
    ListView locationFavouriteListView;

    /**
     * Starts as an empty list because onCreateView calls onRefresh, which clears this list, before
     * populateFavourites first replaces it with the rows read from the database.
     */
    List<LocationFavourite> favouriteLocationList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.location_favourite_fragment, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Refreshing is switched on here and again in onRefresh. Only a reply flagged as the last
        // request, or an empty favourites table, switches it off.
        swipeLayout.setRefreshing(true);
        progressBar.setVisibility(View.VISIBLE);

        locationFavouriteListView = (ListView) rootView.findViewById(R.id.listview);

        TextView textView = new TextView(getActivity());
        textView.setText("You will recieve notification when you store location as favorites ");
        // The header is added once, before populateFavourites first calls setAdapter. ListView on
        // older platform versions only accepts headers added before an adapter is set, and each
        // later refresh swaps the adapter under the same header.
        locationFavouriteListView.addHeaderView(textView);
        locationFavouriteListView.setOnItemClickListener(this);

        progressBar.setVisibility(View.VISIBLE);
        onRefresh();

        return rootView;
    }

    /**
     * Builds a new adapter from a fresh read of every stored favourite instead of updating the old
     * one, so whatever the latest reply saved is shown. It also hides the progress bar that was
     * shown for the first load.
     */
    private void populateFavourites() {
        favouriteLocationList = LocationFavourite.listAll(LocationFavourite.class);
        locationFavouriteAdapter = new LocationFavouriteAdapter(getActivity(), R.layout.location_favourite_item, favouriteLocationList);
        locationFavouriteListView.setAdapter(locationFavouriteAdapter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {

        List<LocationFavourite> allFavouriteLocations = LocationFavourite.listAll(LocationFavourite.class);
        LocationFavourite fav;
        int size = allFavouriteLocations.size();

        swipeLayout.setRefreshing(true);
        // the request for the last favourite stops the refresh indicator
        for(int i=0;i<size;i++) {
            fav = allFavouriteLocations.get(i);

            // With three favourites, indices 0 and 1 pass false and index 2, the last request
            // sent, passes true.
            if(i == (size - 1)) {
                getLocationForecastDetails(fav, true);
            }
            else {
                getLocationForecastDetails(fav, false);
            }
        }
        // no requests were made, so nothing else would stop the refresh indicator
        if(size == 0) {
            swipeLayout.setRefreshing(false);
        }

        // The list is rebuilt from the database straight away, and again as each reply saves its
        // forecast.
        favouriteLocationList.removeAll(favouriteLocationList);
        populateFavourites();
    }

    /**
     * Sends the favourite's coordinates to the FavouriteDetailGet cloud function and, on a reply,
     * stores its Icon, Description and RainPtg on the stored favourite with the same coordinates.
     * The coordinates are copied into final locals because the anonymous callback runs later and
     * can only read final variables.
     */
    public void getLocationForecastDetails(LocationFavourite locationFavourite, final boolean isRefreshEnd) {

        final double latitude = locationFavourite.latitude;
        final double longitude = locationFavourite.longitude;

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("lat", latitude);
        parameters.put("long", longitude);

        ParseFunctions parseFunctions = new ParseFunctions(getActivity());
        parseFunctions.performParseTransaction("FavouriteDetailGet", parameters, new FunctionCallback<Object>() {
            public void done(Object object, ParseException e) {
                if (e == null) {
                    Gson gson = new Gson();
                    // The reply arrives as a plain Object, and Gson serialises it to JSON text so
                    // org.json can read named fields from it. A reply missing any of the three
                    // fields throws JSONException, which is only logged, and the record is left as
                    // it was.
                    String objectString = gson.toJson(object);

                    try {
                        JSONObject result = new JSONObject(objectString);

                        // The record is looked up again by coordinates, so a favourite deleted
                        // while the request was out yields no match and the reply is dropped. Both
                        // values are compared as String.valueOf text; for example, 3.139 becomes
                        // "3.139".
                        List<LocationFavourite> matchingFavourites = LocationFavourite.find(LocationFavourite.class, "LATITUDE = ? AND LONGITUDE = ?", String.valueOf(latitude), String.valueOf(longitude));

                        if(matchingFavourites.size() > 0) {
                            LocationFavourite resultFav = matchingFavourites.get(0);
                            resultFav.setLocationForecast(result.getString("Icon"), result.getString("Description"), result.getDouble("RainPtg"));
                            resultFav.save();
                            // Unless the user has left the screen, the list shows the new forecast.
                            if (getActivity() != null) populateFavourites();
                        }

                    }
                    catch(JSONException ex) {
                        ex.printStackTrace();
                    }

                } 
                                    
                else {
                    // Parse.com call failed
                    Log.e("BANJIR_ALERTS", e.toString());
                } 
                                            
                                    
                // Runs after success and failure alike, so a failed last request still stops the
                // indicator.
                if(isRefreshEnd) { 
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row's TABLE_ROW_ID tag holds the stored record id as text. The tag is used rather
        // than position, which the header offsets.
        // The header row carries no tag and opens nothing.
        if (view.getTag(R.id.TABLE_ROW_ID) == null) return;
        // Long.parseLong turns the tag text into the record id, and findById reloads the full
        // record to read its coordinates.
        LocationFavourite locationFavourite = LocationFavourite.findById(LocationFavourite.class, Long.parseLong(view.getTag(R.id.TABLE_ROW_ID).toString()));

        Intent forecastIntent = new Intent(getActivity(), LocationForecastActivity.class);
        Bundle bundle = new Bundle();
        // The coordinates go as "lat" and "long" extras, the same keys used in the cloud request
        // parameters.
        bundle.putDouble("lat", locationFavourite.latitude);
        bundle.putDouble("long", locationFavourite.longitude);
        forecastIntent.putExtras(bundle);
        startActivity(forecastIntent);
    }
}
