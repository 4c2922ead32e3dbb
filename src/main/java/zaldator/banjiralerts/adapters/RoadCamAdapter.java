/*
 * Binds each RoadCamModel in the list to a row view. The model's url is loaded into a
 * NetworkImageView through the shared Volley ImageLoader, and its states text goes into a
 * TextView.
 */
package zaldator.banjiralerts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.fragment.RoadCamFragment;
import zaldator.banjiralerts.global.Fonts;
import zaldator.banjiralerts.model.RoadCamModel;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class RoadCamAdapter extends ArrayAdapter<RoadCamModel> {

	Context context;
	LayoutInflater inflater;
	Fonts fonts;
	int cellResource;
    List<RoadCamModel> items;
    ImageLoader imgLoader;
    RoadCamFragment roadCamFragment;
    PrettyTime prettyTime;

	public RoadCamAdapter(Context context, int cellResource,
                          List<RoadCamModel> result, ImageLoader imgLoader, RoadCamFragment roadCamFragment) {
		// The same result list goes to ArrayAdapter and into items, so getCount and position refer
		// to the list that getView reads.
		super(context, cellResource, result);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		fonts = new Fonts(this.context);
		items = result;
        this.imgLoader = imgLoader;
        this.cellResource = cellResource;
        this.roadCamFragment = roadCamFragment;
        prettyTime = new PrettyTime();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is. A new row is inflated from cellResource only when the
        // list view has none to hand back.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(cellResource, null);
        }
        RoadCamModel roadCamModel = items.get(position);

        // For a null entry the row is returned unchanged, so a recycled row keeps whatever image
        // and text it showed last.
        if(roadCamModel != null) {
            NetworkImageView avatar = (NetworkImageView)v.findViewById(R.id.imageViewMap);
            avatar.setImageUrl(roadCamModel.url, imgLoader);

            TextView textMessage = (TextView) v.findViewById(R.id.textMessage);
            textMessage.setText(roadCamModel.states);
        }
		
		return v;
	}
}
