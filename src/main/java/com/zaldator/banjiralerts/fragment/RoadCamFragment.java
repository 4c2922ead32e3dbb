/*
 * Lists road cameras fetched by calling the remote function RoadGet through ParseFunctions with an
 * empty parameter map. onCreateView binds the views, starts the refresh spinner and runs the first
 * load. Pulling down calls onRefresh, which empties the shown rows and calls callWebService again.
 * Each successful reply is turned from generic objects into RoadCamModel items by a Gson round
 * trip, and a new RoadCamAdapter, given this fragment, is wrapped in a swing-in animation adapter
 * and set on the list view.
 */
package com.zaldator.banjiralerts.fragment;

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
import com.zaldator.banjiralerts.adapters.RoadCamAdapter;
import com.zaldator.banjiralerts.model.CameraModel;
import com.zaldator.banjiralerts.model.RoadCamModel;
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

public class RoadCamFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    CameraModel cameraModel;
    /**
     * Null until the first successful reply, which is why onRefresh checks it before notifying.
     */
    RoadCamAdapter roadCamAdapter;
    private ImageLoader imageLoader = MainApplication.getInstance().getImageLoader();
    private RequestQueue requestQueue = MainApplication.getInstance().getRequestQueue();
    ListView roadCamListView;
    ProgressBar progressBar;
    /**
     * Each successful reply replaces this with a new list, and the adapter built at that moment is
     * given that same list.
     */
    List<RoadCamModel> roadCamModelList = new ArrayList<RoadCamModel>();
    RoadCamModel roadCamModel = new RoadCamModel();
    SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.recent_alerts_fragment, container, false);
        roadCamListView = (ListView) rootView.findViewById(R.id.listview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        // Registering this fragment makes a pull-down gesture call onRefresh.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The refresh spinner starts for the first load. The response, or its failure, turns it off.
        swipeLayout.setRefreshing(true);

        // Runs only after the list view, progress bar and swipe layout fields are assigned,
        // because the reply callback uses all three.
        callWebService();

        return rootView;
    }

    /**
     * Fetches all road cameras and replaces the list adapter on success. On failure the spinners
     * stop and a toast tells the user, who can pull to try again.
     */
    public void callWebService()
    {
        // RoadGet is sent no parameters, so the map stays empty.
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        ParseFunctions parseFunctions = new ParseFunctions(getActivity());
        parseFunctions.performParseTransaction("RoadGet", parameters, new FunctionCallback<Object>()
        {
            public void done(Object response, ParseException e)
            {
                // The user has left the screen: there is nothing to show the cameras in.
                if (getActivity() == null) return;
                if (e == null)
                {
                    Gson gson = new Gson();
                    // The reply arrives as generic objects, so it is written out as JSON text and
                    // parsed back with a TypeToken to get typed RoadCamModel items; the TypeToken
                    // is needed because the list's element type is erased at run time.
                    String str = gson.toJson(response);
                    Type collectionType = new TypeToken<ArrayList<RoadCamModel>>(){}.getType();

                    roadCamModelList = gson.fromJson(str, collectionType);
                    // RoadCamFragment.this is passed because a plain this here would be the
                    // anonymous callback, not the fragment.
                    roadCamAdapter = new RoadCamAdapter(getActivity(), R.layout.cams_item, roadCamModelList, imageLoader, RoadCamFragment.this);
                    SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(roadCamAdapter);
                    // setAbsListView links the bottom swing-in animation to this list view.
                    animationAdapter.setAbsListView(roadCamListView);
                    roadCamListView.setAdapter(animationAdapter);
                    swipeLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    e.printStackTrace();
                    swipeLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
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
        roadCamModelList.removeAll(roadCamModelList);
        // The current adapter holds this list, so its list view is told that the rows are gone.
        if (roadCamAdapter != null) roadCamAdapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(true);
        callWebService();
    }
}
