/*
 * Builds the cards of the location screen by inflating layouts and appending them, in call order,
 * to the item container passed in. There are three cards: a rain forecast from a JSON object with
 * now, day and week parts, a recent alerts list and a camera feed list. The rain card's seekbar
 * reports back to this adapter; each move reads the hourly rows that populateHourlyForecast saved
 * to the ForecastHourly table and redraws the headline of the card held in rainForecastView. Times
 * shown as now, or as relative spans, are measured against the moment the adapter was constructed,
 * not the current clock.
 */
package zaldator.banjiralerts.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldator.banjiralerts.MainApplication;
import zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.custom.ScaledSeekBar;
import zaldator.banjiralerts.global.Fonts;
import zaldator.banjiralerts.table.ForecastHourly;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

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

    private Context context;
    private LinearLayout itemContainer;
    private ViewGroup container;
    Fonts fonts;
    /**
     * Static, so each new adapter overwrites the value seen by all instances; calendar keeps this
     * instance's copy of that moment.
     */
    static Date today;
    /**
     * Set by addRainForecast and redrawn by onProgressChanged; a second addRainForecast call
     * points it at the newer card.
     */
    View rainForecastView;
    Calendar calendar;
    private Activity activity;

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
     * Expects an object under now and arrays under day and week; a missing key throws
     * JSONException before anything is added. The headline is filled before the seekbar is wired,
     * so the card shows the current forecast until the user moves it. The week array needs at
     * least eight entries for the daily grid.
     */
    public void addRainForecast(JSONObject forecastObject) throws JSONException {
        // Forecast View
        rainForecastView = this.getLayoutInflater().inflate(R.layout.location_rain_forecast, container, false);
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
        View recentAlertsView = this.getLayoutInflater().inflate(R.layout.location_recent_alerts, container, false);
        setCardHeader(recentAlertsView, "Recent alerts");
        addAlertsIntoCard(recentAlertsView, alertsArray);
        addItemToScrollView(recentAlertsView);
    }

    public void addCameraFeeds(JSONArray cameraArray, String title) throws ParseException, JSONException {
        View cameraFeedView = this.getLayoutInflater().inflate(R.layout.location_cameras, container, false);
        setCardHeader(cameraFeedView, title);
        addCamerasIntoCard(cameraFeedView, cameraArray);
        addItemToScrollView(cameraFeedView);
    }

    /**
     * Runs for the first draw and again on every seekbar move, rewriting the same three views each
     * time. RainPtg is a fraction, truncated to a whole percent: 0.8 gives 80 (danger, above 75),
     * 0.6 gives 60 (warning, 51 to 75) and 0.4 gives 40 (normal).
     */
    private void populateTodayForecastDescription(View view, JSONObject now) throws JSONException {
        // Initialize
        int rainPtg = (int) (now.getDouble("RainPtg") * 100);

        TextView forecastPtg = (TextView) view.findViewById(R.id.txt_rain_ptg);
        forecastPtg.setText(String.valueOf(rainPtg));
        forecastPtg.setTypeface(fonts.getRobotoLight());
        if (rainPtg > 75) {
            forecastPtg.setTextColor(context.getResources().getColor(R.color.danger));
        } else if (rainPtg > 50) {
            forecastPtg.setTextColor(context.getResources().getColor(R.color.warning));
        } else {
            forecastPtg.setTextColor(context.getResources().getColor(R.color.normal));
        }

        String forecastDescription;
        String day, hour;
        // A TS in seconds selects a specific hour; without it the construction-time calendar
        // stands for now. The whole string is upper-cased at the end, so the day's case in either
        // branch makes no difference.
        if (now.has("TS")) {
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTimeInMillis(now.getLong("TS") * 1000L);
            day = getDayInWeek(nowCalendar.get(Calendar.DAY_OF_WEEK)).toUpperCase();
            hour = getHourInDay(nowCalendar.get(Calendar.HOUR), nowCalendar.get(Calendar.AM_PM));
        } else { // Then it's [NOW]
            day = getDayInWeek(calendar.get(Calendar.DAY_OF_WEEK));
            hour = getHourInDay(calendar.get(Calendar.HOUR), calendar.get(Calendar.AM_PM));
        }

        forecastDescription = day + ", " + hour + ", " + now.getString("Description");

        TextView forecastDesc = (TextView) view.findViewById(R.id.txt_forecast_description);
        forecastDesc.setText(forecastDescription.toUpperCase());
        forecastDesc.setTypeface(fonts.getRobotoCondensed());

        ImageView forecastIcon = (ImageView) view.findViewById(R.id.forecast_icon);
        forecastIcon.setImageResource(getForecastIcon(now.getString("Icon")));
    }

    /**
     * Deletes every ForecastHourly row, then saves one row per hourly entry in array order, so the
     * table holds only the latest forecast; onProgressChanged reads these rows back. Each entry
     * needs RainPtg, Desc, Icon and Time.
     */
    private void populateHourlyForecast(View view, JSONArray hourly) throws JSONException {
        // Custom seekbar
        ScaledSeekBar scaledSeekBar = initializeScaledSeekBar(view, hourly);
        SeekBar seekBar = scaledSeekBar.getSeekbar();
        seekBar.setOnSeekBarChangeListener(this);

        // Clear the table first
        ForecastHourly.deleteAll(ForecastHourly.class);

        // Populate the Array for later usage
        for (int i = 0; i < hourly.length(); i++) {
            JSONObject returnObj = hourly.getJSONObject(i);
            ForecastHourly forecastHourly = new ForecastHourly(returnObj.getDouble("RainPtg"), returnObj.getString("Desc"), returnObj.getString("Icon"), returnObj.getLong("Time"));
            forecastHourly.save();
        }
    }

    /**
     * Builds 25 labels, one per hour, starting at the first entry's Time, so the hourly array
     * needs at least one entry. Only i = 3, 6, ..., 21 get a mark, and the 1st, 3rd, 5th and 7th
     * of those also show the hour. Example: a first Time of 1 PM gives '|\n4PM' at i=3, '|' at i=6
     * and '|\n10PM' at i=9.
     */
    private ScaledSeekBar initializeScaledSeekBar(View view, JSONArray hourly) throws JSONException {
        // Get the first item in array
        JSONObject object = hourly.getJSONObject(0);

        // Get the calendar to get the first hour, metric: an hour will be added for each for loop
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(object.getLong("Time") * 1000L);

        // Custom seekbar
        ArrayList<String> seekbarScaleHourly = new ArrayList<>();
        int j = 0;
        for (int i = 0; i < 25; i++) {
            if (i % 3 == 0 && i != 0 && i != 24) {
                if (j % 2 == 0) {
                    String hour = getHourInDay(nowCalendar.get(Calendar.HOUR), nowCalendar.get(Calendar.AM_PM));
                    seekbarScaleHourly.add("|\n"+hour.replace(" ", ""));
                } else {
                    seekbarScaleHourly.add("|");
                }
                j++;
            } else {
                seekbarScaleHourly.add("");
            }
            // Advanced after the label is built, so at step i the calendar reads the first hour
            // plus i.
            nowCalendar.add(Calendar.HOUR, 1);
        }

        // Initialize custom seekbar
        ScaledSeekBar scaledSeekBar = (ScaledSeekBar) view.findViewById(R.id.scaled_seekbar_forecast);
        scaledSeekBar.setIntervals(seekbarScaleHourly);
        return scaledSeekBar;
    }

    /**
     * Reads up to 50 ForecastHourly rows with LOCATION_SAVED = 0 in ascending ID order and takes
     * the one at index progress. It then rebuilds the JSON shape that
     * populateTodayForecastDescription reads, mapping the stored description back to the
     * Description key and passing TS so the headline shows that entry's hour.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // When the seekbar moves, show the forecast for the selected hour
        try {
            // Get the forecast info
            List<ForecastHourly> forecastHourlyList =
                    ForecastHourly.find(ForecastHourly.class, "LOCATION_SAVED = ?", new String[] {"0"}, "", "ID ASC", "50");
            ForecastHourly forecastHourly = forecastHourlyList.get(progress);

            // Put the info into a JSON object so the description can be repopulated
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
     * Fills two rows of four days from week entries 0 to 3 and 4 to 7; with fewer than eight
     * entries getJSONObject throws JSONException. The day comes from each Time in seconds, and the
     * rain is a truncated percentage.
     */
    private void populateDailyForecastDescription(View view, JSONArray daily) throws JSONException {
        LinearLayout row1 = (LinearLayout) view.findViewById(R.id.grid_daily_forecast_row_1);
        for (int i = 0; i < 4; i++) {
            JSONObject tempObj = daily.getJSONObject(i);
            Calendar calendarResult = Calendar.getInstance();
            calendarResult.setTimeInMillis(tempObj.getLong("Time") * 1000L);
            int day = calendarResult.get(Calendar.DAY_OF_WEEK);

            View dailyItem = setUpDailyForecastItem(row1, day, tempObj.getString("Icon"), (int) (tempObj.getDouble("RainPtg") * 100));
            row1.addView(dailyItem);
        }

        LinearLayout row2 = (LinearLayout) view.findViewById(R.id.grid_daily_forecast_row_2);
        for (int i = 4; i < 8; i++) {
            JSONObject tempObj = daily.getJSONObject(i);
            Calendar calendarResult = Calendar.getInstance();
            calendarResult.setTimeInMillis(tempObj.getLong("Time") * 1000L);
            int day = calendarResult.get(Calendar.DAY_OF_WEEK);

            View dailyItem = setUpDailyForecastItem(row2, day, tempObj.getString("Icon"), (int) (tempObj.getDouble("RainPtg") * 100));
            row2.addView(dailyItem);
        }
    }

    /**
     * Inflates one day cell with the row as parent for layout params, without attaching it; the
     * caller adds it. A ptg of 45 shows as '45%'.
     */
    private View setUpDailyForecastItem(ViewGroup viewGroup, int day, String icon, int ptg) {
        View dailyItem = this.getLayoutInflater().inflate(R.layout.location_rain_forecast_daily_item, viewGroup, false);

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
     * Adds one item per alert in array order. DateTime must match dd/MM/yyyy HH:mm, or
     * ParseException leaves the loop and propagates before addRecentAlerts attaches the card.
     */
    private void addAlertsIntoCard(View view, JSONArray alertsArray) throws ParseException, JSONException {
        LinearLayout innerCardContainer = (LinearLayout) view.findViewById(R.id.inner_card_container);

        for (int i = 0; i < alertsArray.length(); i++) {
            JSONObject alertObj = alertsArray.getJSONObject(i);
            View alert = this.getLayoutInflater().inflate(R.layout.location_recent_alerts_item, innerCardContainer, false);
            // The whole item sends clicks to this adapter's onClick, while the inner alert_item
            // has its own listener that only logs.
            alert.setOnClickListener(this);

            TextView txtLocation = (TextView) alert.findViewById(R.id.txt_location);
            TextView txtSubLocation = (TextView) alert.findViewById(R.id.txt_sub_location);
            TextView txtTS = (TextView) alert.findViewById(R.id.txt_ts);
            ImageView imgAlert = (ImageView) alert.findViewById(R.id.img_alert);
            LinearLayout alertItem = (LinearLayout) alert.findViewById(R.id.alert_item);
            alertItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("BANJIR_ALERTS", "CLICKED");
                }
            });

            txtLocation.setText(alertObj.getString("Area"));
            // DANGER, WARNING or NORMAL picks the icon; any other value keeps the layout's default
            // image.
            String severity = alertObj.getString("Severity");
            if (severity.equals("DANGER")) {
                imgAlert.setImageResource(R.drawable.ic_water_level_alert);
            } else if (severity.equals("WARNING")) {
                imgAlert.setImageResource(R.drawable.ic_water_level_warning);
            } else if (severity.equals("NORMAL")) {
                imgAlert.setImageResource(R.drawable.ic_water_level_normal);
            }
            txtSubLocation.setText(alertObj.getString("District"));
            txtTS.setText(getBeautifiedTS(alertObj.getString("DateTime")));

            innerCardContainer.addView(alert);
        }
    }

    /**
     * Each camera needs Url, Name and Distance. The image loads through the application's shared
     * ImageLoader, showing ic_loading until it arrives and ic_no_image if the load fails.
     */
    private void addCamerasIntoCard(View view, JSONArray cameras) throws JSONException {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.inner_card_container);
        ImageLoader imageLoader = MainApplication.getInstance().getImageLoader();

        for (int i = 0; i < cameras.length(); i++) {
            JSONObject object = cameras.getJSONObject(i);

            // The card view is cast to ViewGroup only to supply layout params; the feed is
            // attached to the inner container below.
            View feed = this.getLayoutInflater().inflate(R.layout.location_cameras_item, (ViewGroup) view, false);

            // Initialize
            NetworkImageView networkImageView = (NetworkImageView) feed.findViewById(R.id.img_camera);
            networkImageView.setDefaultImageResId(R.drawable.ic_loading);
            networkImageView.setErrorImageResId(R.drawable.ic_no_image);
            networkImageView.setImageUrl(object.getString("Url"), imageLoader);

            TextView txtLocation = (TextView) feed.findViewById(R.id.txt_location);
            TextView txtDistance = (TextView) feed.findViewById(R.id.txt_distance);

            // Format the distance
            double distance = Math.round(object.getDouble("Distance") * 100) / 100D;
            txtLocation.setText(object.getString("Name"));
            txtDistance.setText(distance + " km");

            // Add the view to the container
            linearLayout.addView(feed);
        }
    }

    /**
     * Returns an empty string for any value outside Calendar's SUNDAY to SATURDAY constants.
     */
    private String getDayInWeek(int day) {
        switch (day) {
            case Calendar.MONDAY:
                return "Mon";
            case Calendar.TUESDAY:
                return "Tue";
            case Calendar.WEDNESDAY:
                return "Wed";
            case Calendar.THURSDAY:
                return "Thu";
            case Calendar.FRIDAY:
                return "Fri";
            case Calendar.SATURDAY:
                return "Sat";
            case Calendar.SUNDAY:
                return "Sun";
            default:
                return "";
        }
    }

    /**
     * hour is Calendar.HOUR, 0 to 11, so 0 is shown as 12: hour 0 with PM gives '12 PM'. An AMPM
     * that is neither AM nor PM gets no suffix.
     */
    private String getHourInDay(int hour, int AMPM) {
        String hr = String.valueOf(hour == 0 ? 12 : hour);
        if (AMPM == Calendar.PM) {
            hr += " PM";
        } else if (AMPM == Calendar.AM) {
            hr += " AM";
        }
        return hr;
    }

    /**
     * Strips a -day or -night suffix before matching, so 'partly-cloudy-night' maps to
     * ic_partly_cloudy and 'fog-day' maps to ic_hazy. Unknown names also fall back to
     * ic_partly_cloudy.
     */
    private int getForecastIcon(String txtIcon) {
        // Icons ends with either -day or -night. Remove them
        if (txtIcon.indexOf("-day") > -1) {
            txtIcon = txtIcon.replace("-day", "");
        } else if (txtIcon.indexOf("-night") > -1) {
            txtIcon = txtIcon.replace("-night", "");
        }

        if (txtIcon.equals("clear")) {
            return R.drawable.ic_clear;
        } else if (txtIcon.equals("rain")) {
            return R.drawable.ic_rain;
        } else if (txtIcon.equals("fog")) {
            return R.drawable.ic_hazy;
        } else if (txtIcon.equals("cloudy")) {
            return R.drawable.ic_cloudy;
        } else if (txtIcon.equals("partly-cloudy")) {
            return R.drawable.ic_partly_cloudy;
        } else if (txtIcon.equals("thunderstorm")) {
            return R.drawable.ic_thunderstorm;
        } else {
            return R.drawable.ic_partly_cloudy;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each card layout must contain a txt_header view.
     */
    private void setCardHeader(View view, String txtHeader) {
        TextView header = (TextView) view.findViewById(R.id.txt_header);
        header.setText(txtHeader);
        header.setTypeface(fonts.getRobotoLight());
    }

    /**
     * Parses dd/MM/yyyy HH:mm in the default time zone and returns a span relative to the
     * construction-time calendar, so the text does not advance while the adapter lives.
     */
    private CharSequence getBeautifiedTS(String date) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date d = inFormat.parse(date);
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        return DateUtils.getRelativeTimeSpanString(c.getTimeInMillis(), calendar.getTimeInMillis(), 0);
    }

    private void addItemToScrollView(View view) {
        itemContainer.addView(view);
    }

    /**
     * Every card and item is inflated with the activity's inflater; container and the inner views
     * are passed only as parents for layout params.
     */
    private LayoutInflater getLayoutInflater() {
        return this.activity.getLayoutInflater();
    }
}
