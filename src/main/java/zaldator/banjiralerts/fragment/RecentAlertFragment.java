/*
 * Fetches recent alerts from the "AlertsGet" Parse cloud function in the user's stored language
 * and shows them in a list that can be pulled down to fetch again. onCreateView reads the
 * preferences, wires up the swipe layout, turns on both loading indicators and starts the first
 * fetch. onRefresh empties the shown list and starts another fetch. The callback in
 * populateRecentAlert turns the untyped result into RecentAlertModel objects, puts a new adapter
 * on the list view, and stops both indicators whether the call succeeds or fails. prefs has to be
 * set before any fetch, and onCreateView sets it first.
 */
package zaldator.banjiralerts.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaldator.banjiralerts.MainApplication;
import zaldator.banjiralerts.R;
import zaldator.banjiralerts.adapters.RecentAlertsAdapter;
import zaldator.banjiralerts.model.RecentAlertModel;
import zaldator.banjiralerts.parse.ParseFunctions;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentAlertFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until the first successful response, which is why onRefresh checks it before notifying.
     */
    RecentAlertsAdapter recentAlertsAdapter;
    ListView recentAlertListView;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeLayout;
    private ImageLoader imageLoader = MainApplication.getInstance().getImageLoader();
    private RequestQueue requestQueue = MainApplication.getInstance().getRequestQueue();

    /**
     * Each successful response swaps in a new list, and the adapter built at the same time holds
     * that same list until the next response.
     */
    List<RecentAlertModel> recentAlertModelList = new ArrayList<RecentAlertModel>();
    RecentAlertModel recentAlertModel = new RecentAlertModel();

    SharedPreferences prefs;

    public RecentAlertFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recent_alerts_fragment, container, false);
        // Private preferences file; its "app_language" entry is read again on every fetch.
        prefs = getActivity().getSharedPreferences("APP_PARAMETERS", Context.MODE_PRIVATE);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        swipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
        // A pull gesture calls onRefresh on this fragment.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Shows the refresh indicator during the first fetch; the response, or its failure, turns
        // it off.
        swipeLayout.setRefreshing(true);

        progressBar.setVisibility(View.VISIBLE);

        recentAlertListView = (ListView) rootView.findViewById(R.id.listview);
        progressBar.setVisibility(View.VISIBLE);
        populateRecentAlert();

        return rootView;
    }

    private void populateRecentAlert()
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // Falls back to "EN" when no language has been stored.
        parameters.put("lang",prefs.getString("app_language","EN"));

        ParseFunctions parseFunctions = new ParseFunctions(getActivity());

        // The callback runs later and uses the views stored in fields by onCreateView, so those
        // fields must be set before this call.
        parseFunctions.performParseTransaction("AlertsGet", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                // The user has left the screen: there is nothing to show the alerts in.
                if (getActivity() == null) return;
                if (e == null) {
                    Gson gson = new Gson();
                    // Gson writes whatever object Parse returned back out as JSON, then reads it
                    // in as the model type; for example, a returned list of two maps becomes a
                    // two-element JSON array and then two models whose fields are filled from
                    // matching keys.
                    String json = gson.toJson(o);
                    // The anonymous TypeToken subclass keeps the ArrayList element type, which a
                    // plain class literal would lose, so fromJson yields RecentAlertModel objects.
                    Type collectionType = new TypeToken<ArrayList<RecentAlertModel>>(){}.getType();
                    recentAlertModelList = new Gson().fromJson(json, collectionType);
                    // A new adapter is built over the new list each time instead of updating the
                    // old one.
                    recentAlertsAdapter = new RecentAlertsAdapter(getActivity(),
                            R.layout.location_recent_alerts_item_copy, recentAlertModelList, imageLoader);
                    recentAlertListView.setAdapter(recentAlertsAdapter);
                    progressBar.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);
                }
                else {
                    // On failure the current list stays, the indicators stop and the user is told.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);
                    // The null check at the top of the callback ensures there is an activity to
                    // show the toast in.
                    Toast.makeText(getActivity(), "An error has occcured. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }




    @Override
    public void onRefresh() {
        // Empties the list in place, including the one the current adapter holds, which is told so
        // its list view follows; the callback then replaces both list and adapter.
        recentAlertModelList.removeAll(recentAlertModelList);
        if (recentAlertsAdapter != null) recentAlertsAdapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(true);
        populateRecentAlert();
    }

}
