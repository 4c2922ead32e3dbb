/*
 * Binds RiverCamModel items to list rows that show the camera image from the model's url, loaded
 * through the supplied ImageLoader, with the model's states text beneath it.
 */
package zaldator.banjiralerts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.fragment.RiverCamFragment;
import zaldator.banjiralerts.global.Fonts;
import zaldator.banjiralerts.model.RiverCamModel;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class RiverCamAdapter extends ArrayAdapter<RiverCamModel> {

    Context context;
    LayoutInflater inflater;
    Fonts fonts;
    List<RiverCamModel> items;
    ImageLoader imgLoader;
    int cellResource;
    PrettyTime prettyTime;
    RiverCamFragment riverCamFragment;

    public RiverCamAdapter(Context context, int cellResource, List<RiverCamModel> result, ImageLoader imgLoader, RiverCamFragment riverCamFragment) {
        super(context, cellResource, result);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        fonts = new Fonts(this.context);
        items = result;
        this.imgLoader = imgLoader;
        this.cellResource = cellResource;
        this.riverCamFragment = riverCamFragment;
        prettyTime = new PrettyTime();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A recycled row is reused when given; otherwise one is inflated from cellResource without
        // a parent.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(cellResource, null);
        }
        RiverCamModel riverCamModel = items.get(position);
        // A null model leaves the row as inflated or as last bound.
        if (riverCamModel != null) {
            // Initialize
            NetworkImageView avatar = (NetworkImageView) v.findViewById(R.id.imageViewMap);
            // Volley's NetworkImageView drops a pending request for a different URL, so a recycled
            // row does not show the previous camera's image.
            avatar.setImageUrl(riverCamModel.url, imgLoader);

            TextView textMessage = (TextView) v.findViewById(R.id.textMessage);
            textMessage.setText(riverCamModel.states);
        }
        return v;
    }
}
