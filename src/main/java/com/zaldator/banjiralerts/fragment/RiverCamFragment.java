/*
 * Lists the river cameras of one state, read from the bundled RiverCam.json asset instead of the
 * network. newInstance stores the state under the STATE argument, and onCreateView reads it back,
 * parses the asset into a CameraModel, keeps each result whose district equals that state and
 * gives the matches to a RiverCamAdapter. Pull-to-refresh is turned off because the data comes
 * with the app and is loaded at once.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zaldator.banjiralerts.MainApplication;
import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.adapters.RiverCamAdapter;
import zaldator.banjiralerts.global.CommonFunctions;
import com.zaldator.banjiralerts.model.CameraModel;
import com.zaldator.banjiralerts.model.Results;
import com.zaldator.banjiralerts.model.RiverCamModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RiverCamFragment extends Fragment{

    RiverCamAdapter riverCamAdapter;
    private ImageLoader imageLoader = MainApplication.getInstance().getImageLoader();
    private RequestQueue requestQueue = MainApplication.getInstance().getRequestQueue();
    ProgressBar progressBar;
    List<RiverCamModel> riverCamModelList = new ArrayList<RiverCamModel>();
    RiverCamModel riverCamModel = new RiverCamModel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the recent alerts layout for its list view, progress bar and swipe container.
        View rootView = inflater.inflate(R.layout.recent_alerts_fragment, container, false);
        ListView riverCamListView = (ListView) rootView.findViewById(R.id.listview);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setEnabled(false); //Disable the swipeLayout Refresh

        // Relies on the arguments set by newInstance; the state name picks which cameras are
        // shown.
        String state = getArguments().getString("STATE");
        CameraModel cameraModel = null;
        try
        {
            cameraModel = new CameraModel(new JSONObject(CommonFunctions.loadJSONFromAsset(getActivity(), "RiverCam.json")));
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        riverCamModelList = new ArrayList<RiverCamModel>();
        ArrayList<Results> result = cameraModel.getResults();
        for (Results cam : result)
        {
            // The match is exact and case-sensitive: a result with district "Johor" is kept for
            // state "Johor" but not for "johor".
            if (cam.getDistrict().equals(state))
            {
                riverCamModel = new RiverCamModel();
                // Only the camera URL and its address are copied, and the address goes into the
                // field named states.
                riverCamModel.url = cam.getURL();
                riverCamModel.states = cam.getAddress();
                riverCamModelList.add(riverCamModel);
            }
        }
        // The list is built synchronously, so the progress bar can be hidden as soon as the loop
        // ends.
        progressBar.setVisibility(View.GONE);
        riverCamAdapter = new RiverCamAdapter(getActivity(), R.layout.cams_item, riverCamModelList, imageLoader, this);
        riverCamListView.setAdapter(riverCamAdapter);
        return rootView;
    }

    /**
     * Create the fragment through this so the STATE argument that onCreateView reads is present.
     */
    public static Fragment newInstance(String state)
    {
        RiverCamFragment f = new RiverCamFragment();
        Bundle b = new Bundle();
        b.putString("STATE", state);

        f.setArguments(b);

        return f;
    }
}
