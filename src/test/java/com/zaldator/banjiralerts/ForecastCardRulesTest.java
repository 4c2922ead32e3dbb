/*
 * Checks how LocationForecastAdapter draws the rain-forecast card from a forecast reply built in
 * the test. forecast() builds that reply and card() draws it into the shared container, which it
 * clears first. Each test then reads views back by id. Only the now section's rain fraction and
 * icon change between calls; the day section always has 25 hourly rows and the week section 8
 * daily rows with fixed values.
 */
package com.zaldator.banjiralerts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldator.banjiralerts.adapters.LocationForecastAdapter;
import com.zaldator.banjiralerts.custom.ScaledSeekBar;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of the rain-forecast card: colour bands, icon names and the hourly scale. */
@RunWith(RobolectricTestRunner.class)
public class ForecastCardRulesTest {

    private Activity activity;
    private LinearLayout container;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so it has a window. The
        // theme is applied before any card is inflated, so the card's layouts resolve against
        // AppTheme.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        container = new LinearLayout(activity);
    }

    /**
     * Times are in Unix seconds: hourly rows step by 3600 and daily rows by 86400 from start, so
     * start 0 gives hours 0, 3600, … 86400.
     */
    private JSONObject forecast(double rainPtg, String icon, long start) throws Exception {
        JSONArray day = new JSONArray();
        for (int i = 0; i < 25; i++) {
            day.put(new JSONObject().put("Time", start + i * 3600).put("RainPtg", 0.1).put("Desc", "Clear").put("Icon", "clear-day"));
        }
        JSONArray week = new JSONArray();
        for (int i = 0; i < 8; i++) {
            week.put(new JSONObject().put("Time", start + i * 86400).put("RainPtg", 0.2).put("Icon", "rain"));
        }
        JSONObject now = new JSONObject().put("RainPtg", rainPtg).put("Description", "Rain").put("Icon", icon);
        return new JSONObject().put("now", now).put("day", day).put("week", week);
    }

    private LinearLayout card(double rainPtg, String icon, long start) throws Exception {
        // Clearing first means findViewById can only find views from this call's card, not an
        // earlier one.
        container.removeAllViews();
        new LocationForecastAdapter(activity, container, container).addRainForecast(forecast(rainPtg, icon, start));
        return (LinearLayout) container;
    }

    @Test
    public void rainPercentageTakesItsColourBand() throws Exception {
        // Each pair is a whole percent and the colour expected for it: 76 is danger, 75 down to 51
        // is warning, and 50 is normal.
        int[][] bands = {{76, R.color.danger}, {75, R.color.warning}, {51, R.color.warning}, {50, R.color.normal}};
        for (int[] band : bands) {
            // Adding 0.001 puts the fraction just above the band value, e.g. 0.75 + 0.001 = 0.751.
            // The text must still read 75, so the shown number drops the extra fraction, and 75.1
            // must stay in the warning band.
            TextView ptg = (TextView) card(band[0] / 100.0 + 0.001, "rain", 0).findViewById(R.id.txt_rain_ptg);
            assertEquals(String.valueOf(band[0]), ptg.getText().toString());
            assertEquals(activity.getResources().getColor(band[1]), ptg.getCurrentTextColor());
        }
    }

    @Test
    public void iconNamesLoseTheirDayOrNightSuffix() throws Exception {
        // Names pair by index with the drawables below. The -day and -night suffixes must not
        // matter; fog maps to ic_hazy, and snow shares ic_partly_cloudy.
        String[] names = {"rain-night", "clear-day", "fog", "thunderstorm-day", "cloudy-night", "partly-cloudy-day", "snow"};
        int[] icons = {R.drawable.ic_rain, R.drawable.ic_clear, R.drawable.ic_hazy, R.drawable.ic_thunderstorm,
                R.drawable.ic_cloudy, R.drawable.ic_partly_cloudy, R.drawable.ic_partly_cloudy};
        for (int i = 0; i < names.length; i++) {
            ImageView icon = (ImageView) card(0.1, names[i], 0).findViewById(R.id.forecast_icon);
            // The icon name is the assertion message, so a failure shows which mapping broke.
            assertEquals(names[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void hourlyScaleLabelsEveryOtherTickWithItsHour() throws Exception {
        // Today at 13:00 local time. Seconds and milliseconds are left as the clock had them, and
        // the value is divided by 1000 below because the reply carries seconds.
        Calendar onePm = Calendar.getInstance();
        onePm.set(Calendar.HOUR_OF_DAY, 13);
        onePm.set(Calendar.MINUTE, 0);
        ScaledSeekBar seekBar = (ScaledSeekBar) card(0.1, "rain", onePm.getTimeInMillis() / 1000).findViewById(R.id.scaled_seekbar_forecast);

        // Seven bars three hours apart (4PM, 7PM, 10PM, 1AM, 4AM, 7AM, 10AM), starting three hours
        // after the 1 PM start. Every other bar carries its hour.
        String expected = "\n\n\n|\n4PM\n\n\n|\n\n\n|\n10PM\n\n\n|\n\n\n|\n4AM\n\n\n|\n\n\n|\n10AM\n\n\n\n";
        assertEquals(expected, AppTestSupport.textOf(seekBar));
        // 24 steps, one for each gap between the 25 hourly rows.
        assertEquals(24, seekBar.getSeekbar().getMax());
    }
}
