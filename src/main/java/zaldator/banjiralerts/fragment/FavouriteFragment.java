/*
 * Shows the user's saved favourite locations in a pull-to-refresh list and updates each one's
 * forecast through a Parse cloud function. onRefresh reads every favourite from the local store,
 * sends one FavouriteDetailGet request per location, and redraws the list straight away. Each
 * successful reply saves its forecast on the matching stored record and redraws the list again
 * from the store. The spinner is stopped by the reply to the request sent last, or at once when
 * there are no favourites. Tapping a row opens LocationForecastActivity with that favourite's
 * coordinates.
 */
package zaldator.banjiralerts.fragment;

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

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.adapters.LocationFavouriteAdapter;
import zaldator.banjiralerts.custom.SwipeDismissListViewTouchListener;
import zaldator.banjiralerts.parse.ParseFunctions;
import zaldator.banjiralerts.table.LocationFavourite;
import zaldator.banjiralerts.views.LocationForecastActivity;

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
    ListView locationFavouriteListView;
    LocationFavouriteAdapter locationFavouriteAdapter;
    /**
     * Replaced by a fresh store query each time populateFavourites runs, together with a new
     * adapter built around it.
     */
    List<LocationFavourite> favouriteLocationList = new ArrayList<LocationFavourite>();
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.location_favourite_fragment, container, false);
        progressBar = ((ProgressBar) rootView.findViewById(R.id.progress_bar));

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeLayout.setRefreshing(true);
        progressBar.setVisibility(View.VISIBLE);

        locationFavouriteListView = (ListView) rootView.findViewById(R.id.listview);
        // canDismiss returns true for every row, so any row can be swiped. onDismiss only logs and
        // does not remove anything from the list or the store.
        SwipeDismissListViewTouchListener swipeDismissListViewTouchListener =
                new SwipeDismissListViewTouchListener(locationFavouriteListView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                Log.d("BANJIR_ALERTS", "position: " + position);
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                Log.d("BANJIR_ALERTS", "dismiss");

                            }
                        });
        locationFavouriteListView.setOnTouchListener(swipeDismissListViewTouchListener);
        locationFavouriteListView.setOnScrollListener(swipeDismissListViewTouchListener.makeScrollListener());
        locationFavouriteListView.setOnItemClickListener(this);
        swipeLayout.setOnTouchListener(swipeDismissListViewTouchListener);

        progressBar.setVisibility(View.VISIBLE);
        // Called here so the list is filled and the forecast requests go out before the view is
        // returned. After this, the swipe layout calls onRefresh on each pull.
        onRefresh();

        return rootView;
    }

    /**
     * Each call queries the store again and replaces the adapter, so the list shows every forecast
     * saved since the previous call.
     */
    private void populateFavourites() {
        favouriteLocationList = LocationFavourite.listAll(LocationFavourite.class);
        locationFavouriteAdapter = new LocationFavouriteAdapter(getActivity(),
                R.layout.location_favourite_item, favouriteLocationList);
        locationFavouriteListView.setAdapter(locationFavouriteAdapter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // This read decides which requests to send. populateFavourites reads the store again on
        // its own.
        List<LocationFavourite> allFavouriteLocations = LocationFavourite.listAll(LocationFavourite.class);

        int size = allFavouriteLocations.size();
        swipeLayout.setRefreshing(true);

        // The last request stops the refresh indicator; with no favourites, stop it here
        if (size == 0) {
            swipeLayout.setRefreshing(false);
        }

        for(int i = 0; i < size; i++) {
            LocationFavourite fav = allFavouriteLocations.get(i);
            // For example, with three favourites, indexes 0 and 1 pass false and index 2 passes
            // true. Only the reply to that third request clears the refresh indicator.
            if (i == (size - 1)) {
                getLocationForecastDetails(fav, true);
            } else {
                getLocationForecastDetails(fav, false);
            }
        }

        // The list is rebuilt from the store before any reply arrives, and again as each reply
        // saves its forecast.
        favouriteLocationList.removeAll(favouriteLocationList);
        populateFavourites();
    }

    /**
     * Sends only the coordinates. The reply is matched back to a stored record by latitude and
     * longitude, not by the object passed in.
     */
    public void getLocationForecastDetails(LocationFavourite locationFavourite, final boolean isRefreshEnd) {
        final double latitude = locationFavourite.latitude;
        final double longitude = locationFavourite.longitude;

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("lat", latitude);
        parameters.put("long", longitude);

        ParseFunctions parseFunctions = new ParseFunctions(getActivity());

        parseFunctions.performParseTransaction("FavouriteDetailGet",
                parameters,
                new FunctionCallback<Object>() {
                    public void done(Object success, ParseException e) {
                        if (e == null) {
                            Gson gson = new Gson();
                            // The Parse result is serialized with Gson so that org.json can read
                            // its fields by name.
                            String json = gson.toJson(success);

                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // Coordinates are compared as the strings produced by
                                // String.valueOf, and only the first record that matches receives
                                // the forecast.
                                List<LocationFavourite> result = LocationFavourite.find(LocationFavourite.class,
                                        "LATITUDE = ? AND LONGITUDE = ?",
                                        String.valueOf(latitude),
                                        String.valueOf(longitude));

                                // If the favourite is no longer in the store when the reply
                                // arrives, nothing is saved and the list is not redrawn.
                                if (result.size() > 0) {
                                    LocationFavourite resultFav = result.get(0);
                                    // Icon, Description and RainPtg are all read before
                                    // setLocationForecast runs. If any one is missing, a
                                    // JSONException skips both the update and the save.
                                    resultFav.setLocationForecast(
                                            jsonObject.getString("Icon"),
                                            jsonObject.getString("Description"),
                                            jsonObject.getDouble("RainPtg")
                                    );
                                    resultFav.save();
                                    // Unless the user has left the screen, the list shows the new
                                    // forecast.
                                    if (getActivity() != null) populateFavourites();
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            Log.e("BANJIR_ALERTS", e.toString());
                        }

                        // This runs after success and after both failure paths, so the last
                        // request stops the indicator even when it fails.
                        if (isRefreshEnd) {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                }
        );
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's TABLE_ROW_ID tag is parsed as the record id. Clicking a row whose tag is
        // missing or not numeric throws.
        LocationFavourite locationFavourite =
                LocationFavourite.findById(LocationFavourite.class,
                        Long.parseLong(view.getTag(R.id.TABLE_ROW_ID).toString()));


        Intent intent = new Intent(getActivity(), LocationForecastActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", locationFavourite.latitude);
        bundle.putDouble("long", locationFavourite.longitude);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
