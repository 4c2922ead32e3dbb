/*
 * Fills one list row per road camera with its address and a camera image. The image is loaded with
 * Ion into the row's image view, with loading and error drawables, a Referer header and no
 * caching. The RequestQueue field is read from the MainApplication singleton when the adapter is
 * created, so that instance must already exist by then.
 */
package com.zaldator.banjiralerts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zaldator.banjiralerts.MainApplication;
import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.fragment.RoadCamFragment;
import zaldator.banjiralerts.global.Fonts;
import com.zaldator.banjiralerts.model.RoadCamModel;
import com.koushikdutta.ion.Ion;

import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class RoadCamAdapter extends ArrayAdapter<RoadCamModel> {

    Context context;
    int cellResource;
    LayoutInflater inflater;
    Fonts fonts;
    List<RoadCamModel> items;
    ImageLoader imgLoader;
    RoadCamFragment roadCamFragment;
    PrettyTime prettyTime;
    /**
     * A field rather than a local, so it points at the image view of whichever row was bound most
     * recently.
     */
    ImageView avatar;

    /**
     * A field initializer, so it runs after the super constructor and before the constructor body;
     * a null MainApplication instance throws here.
     */
    RequestQueue mRequestQueue = MainApplication.getInstance().getRequestQueue();

    public RoadCamAdapter(Context context, int cellResource, List<RoadCamModel> result, ImageLoader imgLoader, RoadCamFragment roadCamFragment) {
        super(context, cellResource, result);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        fonts = new Fonts(this.context);
        this.items = result;
        this.imgLoader = imgLoader;
        this.cellResource = cellResource;
        this.roadCamFragment = roadCamFragment;
        prettyTime=new PrettyTime();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(this.cellResource, null);
        }

        RoadCamModel roadCamModel = items.get(position);
        if (roadCamModel != null) {

            avatar = (ImageView) v.findViewById(R.id.imageViewMap);

            TextView textMessage = (TextView) v.findViewById(R.id.textMessage);

            // The Address field is shown as the row's caption.
            textMessage.setText(roadCamModel.Address);

            String url = roadCamModel.URL;

            // noCache makes each bind fetch the camera image again instead of reusing a stored
            // copy. The Referer header is sent with every request.
            Ion.with(context)
                    .load(url)
                    .setHeader("Referer", "http://jalanow.com")
                    .noCache()
                    .withBitmap()
                    .error(R.drawable.ic_no_image)
                    .placeholder(R.drawable.ic_loading)
                    .intoImageView(avatar);
        }

        return v;
    }


}
