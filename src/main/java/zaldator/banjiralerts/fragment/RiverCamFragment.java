/*
 * Shows a list of river camera entries that are built in memory and not fetched. onCreateView
 * reuses the recent alerts layout for its list view and progress bar, fills the list with ten
 * RiverCamModel entries that share one image address and one place name, hides the progress bar at
 * once, and passes the list to RiverCamAdapter along with the shared image loader and this
 * fragment.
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
import zaldator.banjiralerts.adapters.RiverCamAdapter;
import zaldator.banjiralerts.model.RiverCamModel;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RiverCamFragment extends Fragment {

    RiverCamAdapter riverCamAdapter;
    ProgressBar progressBar;
private ImageLoader imageLoader = MainApplication.getInstance().getImageLoader();
    private RequestQueue requestQueue = MainApplication.getInstance().getRequestQueue();

    /**
     * Kept as a field, so it outlives the view and must be emptied before each refill.
     */
    List<RiverCamModel> riverCamModelList = new ArrayList<RiverCamModel>();
        RiverCamModel riverCamModel = new RiverCamModel();

        public RiverCamFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.recent_alerts_fragment, container, false);

                ListView riverCamListView = (ListView) rootView.findViewById(R.id.listview);
                progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

            // fixed sample entries, afresh each time the view is made again
            riverCamModelList.clear();
            // Ten passes give ten rows; without the clear above, each time the view is made again
            // the list would grow by ten more.
            for (int i=0; i<10; i++) {
                    // A new object on each pass; reusing one would fill the list with ten
                    // references to the same entry.
                    riverCamModel = new RiverCamModel();
                    riverCamModel.url = "http://images.example/river-cam.jpg";
                    riverCamModel.states = "Cameroon Highland";
                    riverCamModelList.add(riverCamModel);
                }
            // Nothing loads in the background, so the progress bar is hidden right away.
            progressBar.setVisibility(View.GONE);

            riverCamAdapter = new RiverCamAdapter(getActivity(),R.layout.cams_item,riverCamModelList,imageLoader,this);
            riverCamListView.setAdapter(riverCamAdapter);

            return rootView;
        }
}
