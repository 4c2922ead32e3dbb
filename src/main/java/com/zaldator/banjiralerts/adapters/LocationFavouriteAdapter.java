/*
 * Binds saved favourite locations to list rows: each row shows the address, forecast description,
 * rain percentage coloured by threshold, and a relative "last updated" time. The row view carries
 * the record's table id and favourite id as tags, so click handlers can read them back without a
 * second lookup.
 */
package com.zaldator.banjiralerts.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldator.banjiralerts.R;
import zaldator.banjiralerts.global.Fonts;
import com.zaldator.banjiralerts.table.LocationFavourite;

import java.util.Calendar;
import java.util.List;

public class LocationFavouriteAdapter extends ArrayAdapter<LocationFavourite> {

	Context context;
	int layoutResource;
	List<LocationFavourite> locationFavouritelist;
	Fonts fonts;
	/**
	 * Set once in the constructor, so relative times are measured against when the adapter was
	 * created, not when each row is drawn.
	 */
	Calendar calendar;
	
	public LocationFavouriteAdapter(Context context, int layoutResource,
			List<LocationFavourite> locationFavouritelist) {
		super(context, layoutResource, locationFavouritelist);
		this.context = context;
		this.layoutResource = layoutResource;
		this.locationFavouritelist = locationFavouritelist;
		fonts = new Fonts(context);
		calendar = Calendar.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one, and inflates a new one only when it does
		// not.
		if(convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(layoutResource, null);
		}
		LocationFavourite locationFavourite = locationFavouritelist.get(position);
		// A null entry leaves the recycled view as it was, old text and tags included.
		if(locationFavourite != null) {
			convertView.setTag(R.id.TABLE_ROW_ID, locationFavourite.getId());
			convertView.setTag(R.id.KEY_FAVOURITE_ID, locationFavourite.favouriteId);
			TextView txtAddress = (TextView)convertView.findViewById(R.id.txt_address);
			TextView txtForecastDesc = (TextView)convertView.findViewById(R.id.txt_forecast_description);
			TextView txtRainPtg = (TextView)convertView.findViewById(R.id.txt_rain_ptg);
			TextView txtUpdatedTS = (TextView)convertView.findViewById(R.id.txt_updated_ts);
			txtForecastDesc.setTypeface(fonts.getRobotoCondensed());
			txtRainPtg.setTypeface(fonts.getRobotoLight());
			txtAddress.setText(locationFavourite.address);
			txtForecastDesc.setText(locationFavourite.description);
			// rainptg is a fraction and is truncated to a whole percent: 0.768 becomes 76 and is
			// coloured danger, 0.75 becomes 75 and gets warning, and 0.5 becomes 50 and stays
			// normal.
			int rainPtg = (int) (locationFavourite.rainptg * 100);
			txtRainPtg.setText(String.valueOf(rainPtg));
			if(rainPtg > 75) {
				txtRainPtg.setTextColor(context.getResources().getColor(R.color.danger));
			} else if(rainPtg > 50) {
				txtRainPtg.setTextColor(context.getResources().getColor(R.color.warning));
			} else {
				txtRainPtg.setTextColor(context.getResources().getColor(R.color.normal));
			}
			// updatedTS is in seconds; getBeautifiedTS scales it to milliseconds.
			txtUpdatedTS.setText("Last updated: " + getBeautifiedTS(locationFavourite.updatedTS));
		}
		return convertView;
	}
	
	/**
	 * Only one suffix is stripped: "-day" takes precedence, so "clear-night" becomes "clear". Any
	 * name left unmatched falls back to the partly cloudy icon.
	 */
	private int getForecastIcon(String txtIcon) {
		int icon = R.drawable.ic_partly_cloudy;
		if(txtIcon.indexOf("-day") > -1) {
			txtIcon = txtIcon.replace("-day", "");
		} else if(txtIcon.indexOf("-night") > -1) {
			txtIcon = txtIcon.replace("-night", "");
		} 
		if(txtIcon.equals("clear")) {
			icon = R.drawable.ic_clear;
		} else if(txtIcon.equals("rain")) {
			icon = R.drawable.ic_rain;
		} else if(txtIcon.equals("fog")) {
			icon = R.drawable.ic_hazy;
		} else if(txtIcon.equals("cloudy")) {
			icon = R.drawable.ic_cloudy;
		} else if(txtIcon.equals("partly-cloudy")) {
			// keeps the default icon
		} else if(txtIcon.equals("thunderstorm")) {
			icon = R.drawable.ic_thunderstorm;
		}
		return icon;
	}
	
	private CharSequence getBeautifiedTS(long date) {
		Calendar c = Calendar.getInstance();
		// The stored value is epoch seconds, so it is multiplied by 1000 for Calendar's
		// millisecond time.
		c.setTimeInMillis(date * 1000);
		// A flags value of 0 uses the default relative format, such as "5 minutes ago", measured
		// against the construction-time calendar.
		return DateUtils.getRelativeTimeSpanString(c.getTimeInMillis(), calendar.getTimeInMillis(), 0);
	}
}
