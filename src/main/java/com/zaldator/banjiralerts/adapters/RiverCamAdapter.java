/*
 * Fills one list row per river camera. The image at the model's url is loaded asynchronously with
 * Ion into the row's image view, and the states text goes under it. The constructor also stores
 * fonts, a Volley image loader, the owning fragment and a PrettyTime formatter alongside the item
 * list.
 */
package com.zaldator.banjiralerts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.fragment.RiverCamFragment;
import zaldator.banjiralerts.global.Fonts;
import com.zaldator.banjiralerts.model.RiverCamModel;
import com.koushikdutta.ion.Ion;

import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class RiverCamAdapter extends ArrayAdapter<RiverCamModel> {

    Context context;
    int cellResource;
    LayoutInflater inflater;
    Fonts fonts;
    List<RiverCamModel> items;
    ImageLoader imgLoader;
    RiverCamFragment riverCamFragment;
    PrettyTime prettyTime;

    public RiverCamAdapter(Context context, int cellResource, List<RiverCamModel> result, ImageLoader imgLoader, RiverCamFragment riverCamFragment) {
        super(context, cellResource, result);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        fonts = new Fonts(this.context);
        this.items = result;
        this.imgLoader = imgLoader;
        this.cellResource = cellResource;
        this.riverCamFragment = riverCamFragment;
        prettyTime=new PrettyTime();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // The row layout is inflated only when ListView has no recycled view to offer.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(this.cellResource, null);
        }

        RiverCamModel riverCamModel = items.get(position);
        if (riverCamModel != null) {

            ImageView avatar = (ImageView) v.findViewById(R.id.imageViewMap);

            // The loading drawable shows until the bitmap arrives, and the no-image drawable
            // replaces it if the URL fails to load.
            Ion.with(context)
                    .load(riverCamModel.url)
                    .withBitmap()
                    .error(R.drawable.ic_no_image)
                    .placeholder(R.drawable.ic_loading)
                    .intoImageView(avatar);

            TextView textMessage = (TextView) v.findViewById(R.id.textMessage);
            // The states field is shown as the row's caption.
            textMessage.setText(riverCamModel.states);
        }

        return v;
    }
}
