/*
 * Shows a list of road camera entries that are built in memory and not fetched, in the same way as
 * the river camera list. onCreateView reuses the recent alerts layout for its list view and
 * progress bar, fills the list with ten RoadCamModel entries that share one image address and one
 * place name, hides the progress bar at once, and passes the list to RoadCamAdapter along with the
 * shared image loader and this fragment.
 */
package zaldator.banjiralerts.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaldator.banjiralerts.MainApplication;
import zaldator.banjiralerts.R;
import zaldator.banjiralerts.adapters.RoadCamAdapter;
import zaldator.banjiralerts.model.RoadCamModel;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RoadCamFragment extends Fragment{

    RoadCamAdapter roadCamAdapter;
    ProgressBar progressBar;

private ImageLoader imageLoader = MainApplication.getInstance().getImageLoader();
    private RequestQueue requestQueue = MainApplication.getInstance().getRequestQueue();

    /**
     * Kept as a field, so it outlives the view and must be emptied before each refill.
     */
    List<RoadCamModel> roadCamModelList = new ArrayList<RoadCamModel>();
        RoadCamModel roadCamModel = new RoadCamModel();

        public RoadCamFragment() {}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.recent_alerts_fragment, container, false);

                ListView roadCamListView = (ListView) rootView.findViewById(R.id.listview);
                progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

            // fixed sample entries, afresh each time the view is made again
            roadCamModelList.clear();
            // Ten passes give ten rows; without the clear above, each time the view is made again
            // the list would grow by ten more.
            for (int i=0; i<10; i++) {
                    // A new object on each pass, so that every row holds its own entry and not ten
                    // references to one shared object.
                    roadCamModel = new RoadCamModel();
                    roadCamModel.url = "http://weknowmemes.com/wp-content/uploads/2013/10/boobs-are-proof-that-men-can-focus-on-two-things-at-once.jpg";
                    roadCamModel.states = "Kuala Lumpur ";
                    roadCamModelList.add(roadCamModel);
                }
            // Nothing loads in the background, so the progress bar is hidden right away.
            progressBar.setVisibility(View.GONE);

            roadCamAdapter = new RoadCamAdapter(getActivity(),R.layout.cams_item, roadCamModelList,imageLoader,this);
            roadCamListView.setAdapter(roadCamAdapter);

            return rootView;
        }

}
