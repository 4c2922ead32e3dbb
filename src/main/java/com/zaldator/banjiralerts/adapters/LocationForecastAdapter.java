/*
 * Builds the location detail screen as a stack of cards appended to itemContainer: rain forecast,
 * recent alerts, nearest JPS contacts and camera feeds, each filled from JSON. addRainForecast
 * must run first for the seek bar to work, since it saves the hourly entries as ForecastHourly
 * rows and keeps rainForecastView. Each seek bar move reads those rows back in ID order and
 * redraws the card's header through the same method that drew "now". The constructor's calendar is
 * the shared reference for the header's default time and for relative alert times.
 */
package com.zaldator.banjiralerts.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zaldator.banjiralerts.MainApplication;
import com.zaldator.banjiralerts.PushActivity;
import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.custom.ScaledSeekBar;
import zaldator.banjiralerts.global.Fonts;
import com.zaldator.banjiralerts.table.ForecastHourly;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationForecastAdapter implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private LinearLayout itemContainer;
	private Context context;
	private Activity activity;
	Fonts fonts;
	Calendar calendar;
	/**
	 * Static, so each new instance overwrites the value for all instances.
	 */
	static Date today;
	/**
	 * Kept so seek bar callbacks can redraw the rain card after addRainForecast returns.
	 */
	View rainForecastView;
	
	private ViewGroup container;

	public LocationForecastAdapter(Activity activity, LinearLayout itemContainer, ViewGroup container) {
		this.activity = activity;
		this.context = activity;
		this.itemContainer = itemContainer;
		this.container = container;
		fonts = new Fonts(context);
		today = new Date();
		calendar = Calendar.getInstance();
		calendar.setTime(today);
	}

	/**
	 * Needs the keys "now", "day" and "week". A missing key throws before the card is added to the
	 * container.
	 */
	public void addRainForecast(JSONObject forecastObject) throws JSONException {
		rainForecastView = getLayoutInflater().inflate(R.layout.location_rain_forecast, container, false);
		setCardHeader(rainForecastView, "Rain forecast");
		JSONObject forecastNow = forecastObject.getJSONObject("now");
		JSONArray forecastHourly = forecastObject.getJSONArray("day");
		JSONArray forecastDaily = forecastObject.getJSONArray("week");
		populateTodayForecastDescription(rainForecastView, forecastNow);
		populateHourlyForecast(rainForecastView, forecastHourly);
		populateDailyForecastDescription(rainForecastView, forecastDaily);
		addItemToScrollView(rainForecastView);
	}

	public void addRecentAlerts(JSONArray alertsArray) throws ParseException, JSONException {
		View recentAlertsView = getLayoutInflater().inflate(R.layout.location_recent_alerts, container, false);
		setCardHeader(recentAlertsView, "Recent alerts");
		addAlertsIntoCard(recentAlertsView, alertsArray);
		addItemToScrollView(recentAlertsView);
	}

	/**
	 * Reuses the recent alerts card layout; only the header text and the item layout differ.
	 */
	public void addJPSContact(JSONArray alertsArray) throws ParseException, JSONException {
		View jpsContactView = getLayoutInflater().inflate(R.layout.location_recent_alerts, container, false);
		setCardHeader(jpsContactView, "Nearest JPS");
		addJPSContactIntoCard(jpsContactView, alertsArray);
		addItemToScrollView(jpsContactView);
	}

	public void addCameraFeeds(JSONArray cameraArray, String title) throws ParseException, JSONException {
		View cameraFeedView = getLayoutInflater().inflate(R.layout.location_cameras, container, false);
		setCardHeader(cameraFeedView, title);
		addCamerasIntoCard(cameraFeedView, cameraArray);
		addItemToScrollView(cameraFeedView);
	}

	
	/**
	 * Shared by the initial draw and by seek bar updates. RainPtg is a fraction, shown as a
	 * truncated percent with the same 75/50 colour thresholds as the favourites list.
	 */
	private void populateTodayForecastDescription(View view, JSONObject now) throws JSONException {
		int rainPtg = (int) (now.getDouble("RainPtg") * 100);
		TextView forecastPtg = (TextView) view.findViewById(R.id.txt_rain_ptg);
		forecastPtg.setText(String.valueOf(rainPtg));
		forecastPtg.setTypeface(fonts.getRobotoLight());
		
		if(rainPtg > 75) {
			forecastPtg.setTextColor(context.getResources().getColor(R.color.danger));
		} else if(rainPtg > 50) {
			forecastPtg.setTextColor(context.getResources().getColor(R.color.warning));
		} else {
			forecastPtg.setTextColor(context.getResources().getColor(R.color.normal));
		}
		
		String day = "";
		String hour = "";
		// The live "now" object may lack TS, so the construction-time calendar fills in the day
		// and hour. Seek bar objects always carry TS, so they show the selected hour. The whole
		// line is upper-cased below either way, for example "MON, 3 PM, LIGHT RAIN".
		if(now.has("TS")) {
			Calendar nowCalendar = Calendar.getInstance();
			nowCalendar.setTimeInMillis(now.getLong("TS") * 1000);
			day = getDayInWeek(nowCalendar.get(Calendar.DAY_OF_WEEK)).toUpperCase();
			hour = getHourInDay(nowCalendar.get(Calendar.HOUR), nowCalendar.get(Calendar.AM_PM));
		} else {
			day = getDayInWeek(calendar.get(Calendar.DAY_OF_WEEK));
			hour = getHourInDay(calendar.get(Calendar.HOUR), calendar.get(Calendar.AM_PM));
		}
		String forecastDescription = day + ", " + hour + ", " + now.getString("Description");
		TextView forecastDesc = (TextView) view.findViewById(R.id.txt_forecast_description);
		forecastDesc.setText(forecastDescription.toUpperCase());
		forecastDesc.setTypeface(fonts.getRobotoCondensed());
		ImageView forecastIcon = (ImageView) view.findViewById(R.id.forecast_icon);
		forecastIcon.setImageResource(getForecastIcon(now.getString("Icon")));
	}

	/**
	 * The seek bar listener is set before the rows are saved, but callbacks only read the table
	 * later on user movement.
	 */
	private void populateHourlyForecast(View view, JSONArray hourly) throws JSONException {
		ScaledSeekBar scaledSeekBar = initializeScaledSeekBar(view, hourly);
		SeekBar seekBar = scaledSeekBar.getSeekbar();
		seekBar.setOnSeekBarChangeListener(this);

		// Store entire list
		ForecastHourly.deleteAll(ForecastHourly.class);
		for (int i = 0; i < hourly.length(); i++) {
			JSONObject returnObj = hourly.getJSONObject(i);
			ForecastHourly forecastHourly = new ForecastHourly(returnObj.getDouble("RainPtg"),
					returnObj.getString("Desc"), returnObj.getString("Icon"), returnObj.getLong("Time"));
			forecastHourly.save();
		}
	}

	/**
	 * Produces 25 labels, one per hour from the first entry's Time. Index 0 and index 24 stay
	 * blank. Ticks fall at 3, 6, ..., 21, and the 1st, 3rd, 5th and 7th of them (hours 3, 9, 15,
	 * 21) also get an hour label. Starting at 1 PM, index 3 reads "|\n4PM" and index 9 reads
	 * "|\n10PM".
	 */
	private ScaledSeekBar initializeScaledSeekBar(View view, JSONArray hourly) throws JSONException {
		JSONObject object = hourly.getJSONObject(0);
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeInMillis(object.getLong("Time") * 1000);
		ArrayList<String> seekbarScaleHourly = new ArrayList<String>();
		// Construct the increments

		int j = 0;
		for (int i = 0; i < 25; i++) {
			if (i % 3 == 0 && i != 0 && i != 24) {
				if (j % 2 == 0) {
					String hour = getHourInDay(nowCalendar.get(Calendar.HOUR), nowCalendar.get(Calendar.AM_PM));
					seekbarScaleHourly.add("|" + "\n" + hour.replace(" ", ""));
				} else {
					seekbarScaleHourly.add("|");
				}
				j++;
			} else {
				seekbarScaleHourly.add("");
			}
			// Advanced after each label, so index i shows the time i hours after the first entry.
			nowCalendar.add(Calendar.HOUR, 1);
		}

		ScaledSeekBar scaledSeekBar = (ScaledSeekBar) view.findViewById(R.id.scaled_seekbar_forecast);
		scaledSeekBar.setIntervals(seekbarScaleHourly);
		return scaledSeekBar;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			// Reads back at most 50 rows with LOCATION_SAVED "0", oldest ID first, and uses
			// progress directly as the list index.
			List<ForecastHourly> forecastHourlyList = ForecastHourly.find(ForecastHourly.class,
					"LOCATION_SAVED = ?", new String[] { "0" }, "", "ID ASC", "50");

			ForecastHourly forecastHourly = forecastHourlyList.get(progress);
			// Keys mirror the "now" object, plus TS, so populateTodayForecastDescription shows
			// that hour's day and time instead of the default.
			JSONObject responseObj = new JSONObject();
			responseObj.put("RainPtg", forecastHourly.rainPtg);
			responseObj.put("Description", forecastHourly.description);
			responseObj.put("Icon", forecastHourly.icon);
			responseObj.put("TS", forecastHourly.TS);
			populateTodayForecastDescription(rainForecastView, responseObj);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Needs at least eight daily entries: indices 0–3 fill the first row and 4–7 the second.
	 * getJSONObject throws if fewer exist. Each entry's weekday comes from its own Time in
	 * seconds.
	 */
	private void populateDailyForecastDescription(View view, JSONArray daily) throws JSONException {
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		
		LinearLayout row1 = (LinearLayout) view.findViewById(R.id.grid_daily_forecast_row_1);
		for (int i = 0; i < 4; i++) {
			JSONObject tempObj = daily.getJSONObject(i);
			Calendar calendarResult = Calendar.getInstance();
			calendarResult.setTimeInMillis(tempObj.getLong("Time") * 1000);
			day = calendarResult.get(Calendar.DAY_OF_WEEK);
			View dailyItem = setUpDailyForecastItem(row1, day, tempObj.getString("Icon"), (int) (tempObj.getDouble("RainPtg") * 100));
			row1.addView(dailyItem);
		}
		
		LinearLayout row2 = (LinearLayout) view.findViewById(R.id.grid_daily_forecast_row_2);
		for (int i = 4; i < 8; i++) {
			JSONObject tempObj = daily.getJSONObject(i);
			Calendar calendarResult = Calendar.getInstance();
			calendarResult.setTimeInMillis(tempObj.getLong("Time") * 1000);
			day = calendarResult.get(Calendar.DAY_OF_WEEK);
			View dailyItem = setUpDailyForecastItem(row2, day, tempObj.getString("Icon"), (int) (tempObj.getDouble("RainPtg") * 100));
			row2.addView(dailyItem);
		}
	}
	
	/**
	 * ptg arrives already scaled, so 0.42 upstream shows here as "42%".
	 */
	private View setUpDailyForecastItem(ViewGroup viewGroup, int day, String icon, int ptg) {
		View dailyItem = getLayoutInflater().inflate(R.layout.location_rain_forecast_daily_item, viewGroup, false);
		
		TextView txtDay = (TextView) dailyItem.findViewById(R.id.txt_daily_forecast_day);
		txtDay.setTypeface(fonts.getRobotoCondensed());
		txtDay.setText(getDayInWeek(day).toUpperCase());
		ImageView img = (ImageView) dailyItem.findViewById(R.id.img_daily_forecast);
		img.setImageResource(getForecastIcon(icon));
		TextView txtPtg = (TextView) dailyItem.findViewById(R.id.txt_daily_forecast_ptg);
		txtPtg.setTypeface(fonts.getRobotoCondensed());
		txtPtg.setText(String.valueOf(ptg) + "%");
		
		return dailyItem;
	}

	/**
	 * Reads "tel", "name" and "distance" from each contact; an entry missing any of them throws
	 * and stops the loop.
	 */
	private void addJPSContactIntoCard(View view, JSONArray alertsArray) throws ParseException, JSONException {
		LinearLayout innerCardContainer = (LinearLayout) view.findViewById(R.id.inner_card_container);
		for (int i = 0; i < alertsArray.length(); i++) {
			JSONObject alertObj = alertsArray.getJSONObject(i);
			View alert = getLayoutInflater().inflate(R.layout.location_jpscontact_item, innerCardContainer, false);
			alert.setOnClickListener(this);
			// Built per item and captured by the click listener, so each row dials its own number.
			// ACTION_CALL places the call directly rather than opening the dialer.
			final Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + alertObj.getString("tel")));
			LinearLayout alertItem = (LinearLayout) alert.findViewById(R.id.camera_feed_item);
			alertItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					context.startActivity(callIntent);
					Log.d("BANJIR_ALERTS", "CLICKED");
				}
			});
			TextView txtLocation = (TextView) alert.findViewById(R.id.txt_location);
			TextView txtDistance = (TextView) alert.findViewById(R.id.txt_distance);
			// Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, and becomes 3.14.
			double distance = Math.round(alertObj.getDouble("distance") * 100) / 100D;
			txtLocation.setText(alertObj.getString("name"));
			txtDistance.setText(distance + " km");
			innerCardContainer.addView(alert);
		}
	}
	
	/**
	 * Each alert needs "Area", "Severity", "District" and "DateTime". A DateTime that does not
	 * match the expected pattern throws ParseException and leaves the card unadded.
	 */
	private void addAlertsIntoCard(View view, JSONArray alertsArray) throws ParseException, JSONException {
		LinearLayout innerCardContainer = (LinearLayout) view.findViewById(R.id.inner_card_container);
		for (int i = 0; i < alertsArray.length(); i++) {
			JSONObject alertObj = alertsArray.getJSONObject(i);
			View alert = getLayoutInflater().inflate(R.layout.location_recent_alerts_item, innerCardContainer, false);
			alert.setOnClickListener(this);
			TextView txtLocation = (TextView) alert.findViewById(R.id.txt_location);
			TextView txtSubLocation = (TextView) alert.findViewById(R.id.txt_sub_location);
			TextView txtTS = (TextView) alert.findViewById(R.id.txt_ts);
			ImageView imgAlert = (ImageView) alert.findViewById(R.id.img_alert);
			LinearLayout alertItem = (LinearLayout) alert.findViewById(R.id.alert_item);
			alertItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("BANJIR_ALERTS", "CLICKED");
					Intent myIntent = new Intent(context, PushActivity.class);
					// The whole alert JSON goes to PushActivity as a string under "key".
					myIntent.putExtra("key", alertObj.toString());
					context.startActivity(myIntent);
				}
			});
			txtLocation.setText(alertObj.getString("Area"));
			String severity = alertObj.getString("Severity");
			// Severities other than these three keep the layout's default image.
			if(severity.equals("DANGER")) {
				imgAlert.setImageResource(R.drawable.ic_water_level_alert);
			} else if(severity.equals("WARNING")) {
				imgAlert.setImageResource(R.drawable.ic_water_level_warning);
			} else if(severity.equals("NORMAL")) {
				imgAlert.setImageResource(R.drawable.ic_water_level_normal);
			}
			txtSubLocation.setText(alertObj.getString("District"));
			txtTS.setText(getBeautifiedTS(alertObj.getString("DateTime")));
			innerCardContainer.addView(alert);
		}
	}
	
	/**
	 * Camera entries use capitalised keys ("Url", "Name", "Distance"), unlike the lower-case keys
	 * of the contact entries.
	 */
	private void addCamerasIntoCard(View viewPassed, JSONArray cameras) throws JSONException {
		LinearLayout linearLayout = (LinearLayout) viewPassed.findViewById(R.id.inner_card_container);
		ImageLoader imageLoader = MainApplication.getInstance().getImageLoader();
		for(int i = 0; i < cameras.length(); i++) {
			JSONObject object = cameras.getJSONObject(i);
			// The outer card is passed as parent only for layout parameters; the item is attached
			// to the inner container below.
			View feed = getLayoutInflater().inflate(R.layout.location_cameras_item, (ViewGroup) viewPassed, false);
			NetworkImageView networkImageView = (NetworkImageView) feed.findViewById(R.id.img_camera);
			// NetworkImageView shows ic_loading until the image arrives and ic_no_image if the
			// request fails.
			networkImageView.setDefaultImageResId(R.drawable.ic_loading);
			networkImageView.setErrorImageResId(R.drawable.ic_no_image);
			networkImageView.setImageUrl(object.getString("Url"), imageLoader);
			TextView txtLocation = (TextView) feed.findViewById(R.id.txt_location);
			TextView txtDistance = (TextView) feed.findViewById(R.id.txt_distance);
			double distance = Math.round(object.getDouble("Distance") * 100) / 100D;
			txtLocation.setText(object.getString("Name"));
			txtDistance.setText(distance + " km");
			linearLayout.addView(feed);
		}
	}

	/**
	 * Values outside SUNDAY..SATURDAY return an empty string.
	 */
	private String getDayInWeek(int day) {
		String dayResult = "";
		switch (day) {
		case Calendar.SUNDAY:
			dayResult = "Sun";
			break;
		case Calendar.MONDAY:
			dayResult = "Mon";
			break;
		case Calendar.TUESDAY:
			dayResult = "Tue";
			break;
		case Calendar.WEDNESDAY:
			dayResult = "Wed";
			break;
		case Calendar.THURSDAY:
			dayResult = "Thu";
			break;
		case Calendar.FRIDAY:
			dayResult = "Fri";
			break;
		case Calendar.SATURDAY:
			dayResult = "Sat";
			break;
		}
		return dayResult;
	}

	private String getHourInDay(int hour, int AMPM) {
		// Calendar.HOUR runs 0–11, so 0 is shown as 12: hour 0 with PM gives "12 PM".
		String hr = String.valueOf((hour == 0) ? 12 : hour);
		if (AMPM == Calendar.PM) {
			hr += " PM";
		} else if (AMPM == Calendar.AM) {
			hr += " AM";
		}
		return hr;
	}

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
	
	private void setCardHeader(View view, String txtHeader) {
		TextView header = (TextView) view.findViewById(R.id.txt_header);
		header.setText(txtHeader);
		header.setTypeface(fonts.getRobotoLight());
	}
	
	/**
	 * Parses "dd/MM/yyyy HH:mm" in the device's default time zone, then phrases it relative to the
	 * construction-time calendar, e.g. "2 hours ago".
	 */
	private CharSequence getBeautifiedTS(String date) throws ParseException {
		Date d = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(date);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return DateUtils.getRelativeTimeSpanString(c.getTimeInMillis(), calendar.getTimeInMillis(), 0);
	}

	private void addItemToScrollView(View view) {
		itemContainer.addView(view);
	}

	private LayoutInflater getLayoutInflater() {
		return activity.getLayoutInflater();
	}

	/**
	 * Outer item views registered with this listener get no action; taps are handled by the inner
	 * views' own listeners.
	 */
	@Override
	public void onClick(View v) {
	}
}
