package com.zaldator.banjiralerts.views;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.adapters.RecentSearchAdapter;
import zaldator.banjiralerts.global.Fonts;
import zaldator.banjiralerts.global.GetAddressTask;
import zaldator.banjiralerts.global.GetAddressTaskInterface;
import com.zaldator.banjiralerts.parse.ParseFunctions;
import com.zaldator.banjiralerts.table.LocationRecent;
import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up a typed address and records it as a recent search. It returns the coordinates to the
 * caller as lat and long extras.
 */
public class SearchActivity extends ActionBarActivity implements SearchView.OnQueryTextListener, GetAddressTaskInterface,
        AdapterView.OnItemClickListener {

    private SearchView searchView;
    ParseFunctions parseFunctions;
    double latitude;
    double longitude;
    List<LocationRecent> recentSearchList;
    ListView recentSearchListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_title_search));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parseFunctions = new ParseFunctions(this);

        Fonts fonts = new Fonts(this);

        TextView txtRecentSearch = (TextView) findViewById(R.id.txt_recent_search);
        txtRecentSearch.setTypeface(fonts.getRobotoLight());

        recentSearchList = new ArrayList<>();
        recentSearchListView = (ListView) findViewById(R.id.listview_recent);
        recentSearchListView.setOnItemClickListener(this);
        populateRecentSearches();
    }

    /**
     * GeoGet resolves the address text to a lat and lng pair. On error a toast says so, and the
     * screen stays open.
     */
    private void performSearch(String q) {

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("address", q);
        parseFunctions.performParseTransaction("GeoGet", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e == null) {
                    Gson gson = new Gson();
                    String json = gson.toJson(o);
                    JSONObject responseObject;
                    try {
                        responseObject = new JSONObject(json);
                        // The response key is lng, but the result extra is named long, which is
                        // the name LocationForecastActivity reads.
                        latitude = responseObject.getDouble("lat");
                        longitude = responseObject.getDouble("lng");
                        // The fields must be set before this call, because postResult saves the
                        // recent entry from latitude and longitude rather than from the address
                        // result.
                        getAddressDetails();
                        getLocationForecast(latitude, longitude);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Toast.makeText(SearchActivity.this, "An error has occcured. Please try again.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    e.printStackTrace();
                    Toast.makeText(SearchActivity.this, "An error has occcured. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns the coordinates with RESULT_OK and closes this screen.
     */
    private void getLocationForecast(double latitude, double longitude) {

        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", latitude);
        bundle.putDouble("long", longitude);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void populateRecentSearches() {

        // Loads every stored recent search with no limit.
        recentSearchList = LocationRecent.listAll(LocationRecent.class);
        RecentSearchAdapter adapter = new RecentSearchAdapter(this, R.layout.search_recent_item, recentSearchList);
        recentSearchListView.setAdapter(adapter);
    }

    private void getAddressDetails() {

        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        GetAddressTask getAddressTask = new GetAddressTask(this);
        getAddressTask.delegate = this;
        getAddressTask.execute(location);
    }

    @Override
    public void postResult(JSONObject location) {

        try {
            LocationRecent locationRecent = new LocationRecent(location.getString("Country"), location.getString("State"),
                    location.getString("Address"), latitude, longitude);
            locationRecent.save();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Each row view must carry its record id as a decimal string in the TABLE_ROW_ID tag.
        String entityTag = view.getTag(R.id.TABLE_ROW_ID).toString();
        long tableRowId = Long.parseLong(entityTag);

        LocationRecent locationRecent = LocationRecent.findById(LocationRecent.class, tableRowId);
        // A row that no longer exists in the table is ignored.
        if (locationRecent != null) {
            getLocationForecast(locationRecent.latitude, locationRecent.longitude);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //creates the search action bar
        getMenuInflater().inflate(R.menu.search_activity, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        //show the search field expanded
        searchView.setIconified(false);

        // Replaces the default magnifier with the white search icon.
        ImageView imgIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_white));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //search querying is handled by the method onQueryTextSubmit
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String q) {
        Log.d("BANJIR_ALERTS", "q: " + q);
        searchView.clearFocus();
        performSearch(q);
        // Returning true tells SearchView the submit has been handled here.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false leaves text changes to SearchView, so nothing is looked up while typing.
        return false;
    }
}
