package zaldator.banjiralerts.views;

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

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.adapters.RecentSearchAdapter;
import zaldator.banjiralerts.global.Fonts;
import zaldator.banjiralerts.global.GetAddressTask;
import zaldator.banjiralerts.global.GetAddressTaskInterface;
import zaldator.banjiralerts.parse.ParseFunctions;
import zaldator.banjiralerts.table.LocationRecent;

import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up a typed address or a recent search and returns its coordinates to the caller as the
 * activity result.
 */
public class SearchActivity extends ActionBarActivity implements SearchView.OnQueryTextListener, GetAddressTaskInterface, AdapterView.OnItemClickListener {
    private SearchView searchView;
    double latitude;
    double longitude;
    ParseFunctions parseFunctions;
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

        recentSearchList = new ArrayList<LocationRecent>();
        recentSearchListView = (ListView) findViewById(R.id.listview_recent);
        recentSearchListView.setOnItemClickListener(this);

        populateRecentSearches();

    }

    /**
     * Geocodes the query with the GeoGet cloud function; the reply must carry lat and lng keys.
     */
    private void performSearch(String q) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("address", q);

        parseFunctions.performParseTransaction("GeoGet", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object o, ParseException e) {

                if (e == null) {
                    //I got the response!
                    final Gson gson = new Gson();
                    String json = gson.toJson(o);

                    try {

                        JSONObject jsonObject = new JSONObject(json);

                        // These go into fields because getAddressDetails and postResult read them
                        // later.
                        latitude = jsonObject.getDouble("lat");
                        longitude = jsonObject.getDouble("lng");

                        // The address lookup runs asynchronously, and getLocationForecast finishes
                        // the activity without waiting for it.
                        getAddressDetails();
                        getLocationForecast(latitude, longitude);

                    } catch (JSONException e1) {
                        // A reply without lat or lng is reported, and the activity stays open.
                        e1.printStackTrace();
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
     * Returns the coordinates under the lat and long keys that LocationForecastActivity reads,
     * then closes this screen.
     */
    private void getLocationForecast(double latitude, double longitude) {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", latitude);
        bundle.putDouble("long", longitude);
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    private void populateRecentSearches() {
        // Every stored recent search is listed, with no limit.
        recentSearchList = LocationRecent.listAll(LocationRecent.class);
        RecentSearchAdapter recentSearchAdapter = new RecentSearchAdapter(this, R.layout.search_recent_item, recentSearchList);

        recentSearchListView.setAdapter(recentSearchAdapter);
    }

    private void getAddressDetails() {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        GetAddressTask getAddressTask = new GetAddressTask(this);
        getAddressTask.delegate = this;
        getAddressTask.execute(location);
    }

    /**
     * Each successful lookup saves a new LocationRecent, so repeating a search adds another row.
     */
    @Override
    public void postResult(JSONObject result) {
        try {
            String country = result.getString("Country");
            String state = result.getString("State");
            String address = result.getString("Address");

            LocationRecent locationRecent = new LocationRecent(country, state, address, latitude, longitude);
            locationRecent.save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id comes from the tag on the item view, not from position or id.
        long tableRowId = Long.parseLong(view.getTag(R.id.TABLE_ROW_ID).toString());
        LocationRecent locationRecent = LocationRecent.findById(LocationRecent.class, tableRowId);

        // If the row was deleted after the list was built, this is null and the click is ignored.
        if (locationRecent != null) {
            getLocationForecast(locationRecent.latitude, locationRecent.longitude);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_activity, menu);

        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        // Opens the search field at once instead of showing only the icon.
        searchView.setIconified(false);

        ImageView imgIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_white));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String q) {
        Log.d("BANJIR_ALERTS", "q: " + q);
        // Dropping focus hides the soft keyboard while the lookup runs.
        searchView.clearFocus();
        performSearch(q);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView; nothing is searched until submit.
        return false;
    }
}
