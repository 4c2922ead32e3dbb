/*
 * Renders each LocationFavourite as a list row showing its address, its forecast description, its
 * rain chance as a whole percentage coloured by threshold, and how long ago it was updated.
 * getView inflates the row layout only when no recycled view is passed, then fills it from the
 * item at that position. Relative times are measured against a Calendar taken once in the
 * constructor.
 */
package zaldator.banjiralerts.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.global.Fonts;
import zaldator.banjiralerts.table.LocationFavourite;

import java.util.Calendar;
import java.util.List;

public class LocationFavouriteAdapter extends ArrayAdapter<LocationFavourite> {

	Context context; 
	int layoutResourceId;
	List<LocationFavourite> locationFavouritelist;
	Fonts fonts;
	/**
	 * Captured once, so "now" for every row is construction time: an item updated 60 seconds
	 * before the adapter was built keeps reading one minute ago however long the list stays open.
	 */
	Calendar calendar;
	
	public LocationFavouriteAdapter(Context c, int textViewResourceId, List<LocationFavourite> objects) {
		super(c, textViewResourceId, objects);
		context = c;
		layoutResourceId = textViewResourceId;
		locationFavouritelist = objects;
		fonts = new Fonts(c);
		calendar = Calendar.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if ( convertView == null ) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent only when no recycled view is passed; a recycled row is
			// refilled below.
			convertView = vi.inflate(layoutResourceId, null);
		}
		
		LocationFavourite locationFavourite = locationFavouritelist.get(position);
		// For a null item the view is returned as passed in.
		if ( locationFavourite != null ) {
			// The row id and favourite id ride on the view as tags, so code that holds only the
			// row can recover them.
			convertView.setTag(R.id.TABLE_ROW_ID, locationFavourite.getId());
			convertView.setTag(R.id.KEY_FAVOURITE_ID, locationFavourite.favouriteId);
			
			TextView txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
			TextView txtForecastDesc = (TextView) convertView.findViewById(R.id.txt_forecast_description);
			TextView txtRainPtg = (TextView) convertView.findViewById(R.id.txt_rain_ptg);
			TextView txtUpdatedTS = (TextView) convertView.findViewById(R.id.txt_updated_ts);

			txtForecastDesc.setTypeface(fonts.getRobotoCondensed());
			txtRainPtg.setTypeface(fonts.getRobotoLight());
			
			txtAddress.setText(locationFavourite.address);
			txtForecastDesc.setText(locationFavourite.description);
			// The cast truncates rather than rounds: a rainptg of 0.756 gives 75, which is in the
			// warning band because danger needs more than 75, and 0.5 gives 50, which stays
			// normal.
			int rainPtgInt = (int) (locationFavourite.rainptg * 100);
			txtRainPtg.setText(String.valueOf(rainPtgInt));

			if ( rainPtgInt > 75 ) {
				txtRainPtg.setTextColor(context.getResources().getColor(R.color.danger));
			}
			else {
				if ( rainPtgInt > 50 ) {
					txtRainPtg.setTextColor(context.getResources().getColor(R.color.warning));
				}
				else {
					txtRainPtg.setTextColor(context.getResources().getColor(R.color.normal));
				}
			}
			
			txtUpdatedTS.setText("Last updated: " + getBeautifiedTS(locationFavourite.updatedTS));
		}	
		
		return convertView;
	}
	
	/**
	 * Removes "-day", or "-night" only when no "-day" is present, then maps the rest to a
	 * drawable, so "partly-cloudy-night" becomes "partly-cloudy". Unknown names fall back to the
	 * partly cloudy icon, and txtIcon must not be null.
	 */
	private int getForecastIcon(String txtIcon) {
		int forecastIcon = R.drawable.ic_partly_cloudy;
		
		// normalise icon string
		if ( txtIcon.indexOf("-day") > -1 ) {
			txtIcon = txtIcon.replace("-day", "");
		}
		else if ( txtIcon.indexOf("-night") > -1 ) {
			txtIcon = txtIcon.replace("-night", "");
		}
		
		if ( txtIcon.equals("clear") ) {
			forecastIcon = R.drawable.ic_clear;
		}
		else if ( txtIcon.equals("rain") ) {
			forecastIcon = R.drawable.ic_rain;
		}
		else if ( txtIcon.equals("fog") ) {
			forecastIcon = R.drawable.ic_hazy;
		}
		else if ( txtIcon.equals("cloudy") ) {
			forecastIcon = R.drawable.ic_cloudy;
		}
		else if ( txtIcon.equals("partly-cloudy") ) {
			forecastIcon = R.drawable.ic_partly_cloudy;
		}
		else if ( txtIcon.equals("thunderstorm") ) {
			forecastIcon = R.drawable.ic_thunderstorm;
		}
		
		return forecastIcon;
	}
	
	private CharSequence getBeautifiedTS(long epoch) {
		Calendar tmpCal = Calendar.getInstance();
		// The stored value is in seconds, so 1,000 becomes 1,000,000 ms; a minimum resolution of 0
		// lets the span be reported in seconds.
		tmpCal.setTimeInMillis(epoch * 1000);
		
		return DateUtils.getRelativeTimeSpanString(
				tmpCal.getTimeInMillis(),
				calendar.getTimeInMillis(),
				0);
	}
}
