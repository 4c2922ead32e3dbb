/*
 * Shows a list of recent alerts fetched by calling the remote function AlertsGet through
 * ParseFunctions, with the saved app_language code as the only parameter. onCreateView binds the
 * views, starts the refresh spinner and runs the first load. Pulling down calls onRefresh, which
 * empties the shown rows and loads again. Each successful reply builds a new adapter over a
 * freshly parsed list and wraps it in a swing-in animation adapter before setting it on the list
 * view.
 */
package com.zaldator.banjiralerts.fragment;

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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zaldator.banjiralerts.MainApplication;
import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.adapters.RecentAlertsAdapter;
import com.zaldator.banjiralerts.model.RecentAlertModel;
import com.zaldator.banjiralerts.parse.ParseFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentAlertFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Null until the first successful reply, which is why onRefresh checks it before notifying.
     */
    RecentAlertsAdapter recentAlertsAdapter;
    private ImageLoader imageLoader = MainApplication.getInstance().getImageLoader();
    private RequestQueue requestQueue = MainApplication.getInstance().getRequestQueue();
    ListView recentAlertListView;
    ProgressBar progressBar;
    /**
     * Each successful reply replaces this with a new list, and the adapter built at that moment is
     * given that same list.
     */
    List<RecentAlertModel> recentAlertModelList = new ArrayList<RecentAlertModel>();
    RecentAlertModel recentAlertModel = new RecentAlertModel();
    SharedPreferences prefs;
    SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.recent_alerts_fragment, container, false);
        // The language stored in this private preferences file decides which language the alerts
        // are requested in.
        prefs = getActivity().getSharedPreferences("APP_PARAMETERS",
                Context.MODE_PRIVATE);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Registering this fragment makes a pull-down gesture call onRefresh.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The refresh spinner starts for the first load. The response, or its failure, turns it
        // off again.
        swipeLayout.setRefreshing(true);

        progressBar.setVisibility(View.VISIBLE);
        recentAlertListView = (ListView) rootView.findViewById(R.id.listview);
        progressBar.setVisibility(View.VISIBLE);

        // Runs only after the list view, progress bar and swipe layout fields are assigned,
        // because the reply callback uses all three.
        populateRecentAlert();
        return rootView;
    }

    /**
     * Requests alerts in the stored language and replaces the list adapter on success. On failure
     * the spinner and progress bar stop and a toast tells the user, who can pull to try again.
     */
    private void populateRecentAlert()
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // Falls back to EN when no language has been saved yet.
        parameters.put("lang", prefs.getString("app_language", "EN"));

        ParseFunctions parseFunctions = new ParseFunctions(getActivity());
        parseFunctions.performParseTransaction("AlertsGet", parameters, new FunctionCallback<Object>() {
            public void done(Object response, ParseException e) {
                // The user has left the screen: there is nothing to show the alerts in.
                if (getActivity() == null) return;
                if (e == null)
                {
                    Gson gson = new Gson();
                    // The reply arrives as generic objects, so it is written out as JSON text and
                    // parsed back with a TypeToken to get typed RecentAlertModel items; the
                    // TypeToken is needed because the list's element type is erased at run time.
                    String str = gson.toJson(response);
                    Type collectionType = new TypeToken<ArrayList<RecentAlertModel>>(){}.getType();

                    recentAlertModelList = new Gson().fromJson(str, collectionType);

                    recentAlertsAdapter = new RecentAlertsAdapter(getActivity(), R.layout.location_recent_alerts_item_copy, recentAlertModelList, imageLoader);
                    // The wrapper animates rows in from the bottom, and setAbsListView links that
                    // animation to this list view.
                    SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(recentAlertsAdapter);
                    animationAdapter.setAbsListView(recentAlertListView);
                    recentAlertListView.setAdapter(animationAdapter);

                    progressBar.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);
                }
                else {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "An error has occcured. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onRefresh()
    {
        // Passing the list to its own removeAll removes every element, leaving it empty as clear()
        // would.
        recentAlertModelList.removeAll(recentAlertModelList);
        // The current adapter holds this list, so its list view is told that the rows are gone.
        if (recentAlertsAdapter != null) recentAlertsAdapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(true);
        populateRecentAlert();
    }
}
