/*
 * Shows each recently searched location as a row with its address text. It also tags the row view
 * with the record's id under R.id.TABLE_ROW_ID, so the id can be read back from the view.
 */
package com.zaldator.banjiralerts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.table.LocationRecent;

import java.util.List;

public class RecentSearchAdapter extends ArrayAdapter<LocationRecent> {

    Context context;
    int layoutResource;
    List<LocationRecent> locationRecentlist;
    public RecentSearchAdapter(Context context, int layout, List<LocationRecent> locationRecentList)
    {
        super(context, layout, locationRecentList);
        this.context = context;
        layoutResource = layout;
        locationRecentlist = locationRecentList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled view is offered; a recycled row gets both its
        // tag and its text overwritten.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResource, null);
        }

        LocationRecent locationRecent = locationRecentlist.get(position);
        if (locationRecent != null)
        {
            // A keyed tag keeps this id apart from any other tag set on the same view.
            convertView.setTag(R.id.TABLE_ROW_ID, locationRecent.getId());
            TextView txtAddress = (TextView)convertView.findViewById(R.id.txt_address);
            txtAddress.setText(locationRecent.address);
        }
        return convertView;
    }
}
