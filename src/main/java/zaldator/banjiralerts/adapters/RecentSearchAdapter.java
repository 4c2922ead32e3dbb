/*
 * Shows each LocationRecent entry's address in a list row, reusing recycled rows and tagging each
 * row with its entry's database id.
 */
package zaldator.banjiralerts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.table.LocationRecent;

import java.util.List;

public class RecentSearchAdapter extends ArrayAdapter<LocationRecent> {

    Context context;
    int layoutResource;
    List<LocationRecent> locationRecentlist;

    public RecentSearchAdapter(Context context, int layout, List<LocationRecent> locationRecentList) {
        super(context, layout, locationRecentList);
        this.context = context;
        layoutResource = layout;
        locationRecentlist = locationRecentList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A recycled row is reused when given; otherwise one is inflated from layoutResource
        // without a parent.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layoutResource, null);
        }
        LocationRecent locationRecent = locationRecentlist.get(position);
        // A null entry leaves the row as inflated or as last bound.
        if (locationRecent != null) {
            // Stored under TABLE_ROW_ID, so code holding only the row view can find the stored
            // entry; it is set on every bind because recycled rows carry the previous tag.
            v.setTag(R.id.TABLE_ROW_ID, locationRecent.getId());
            TextView txtAddress = (TextView) v.findViewById(R.id.txt_address);
            txtAddress.setText(locationRecent.address);
        }
        return v;
    }
}
