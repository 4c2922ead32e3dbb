/*
 * End-to-end Robolectric tests of the Home screen in MyActivity and of LocationForecastActivity.
 * They run against the BackendServer held in the inherited backend field, which one test stops and
 * restarts. Each test launches an activity and sets the location or network state through the base
 * class helpers. It then polls with waitUntil until the asynchronous replies have filled the card
 * list, and only then asserts on flattened text, visibility or the next started intent.
 */
package com.zaldator.banjiralerts;

import static com.zaldator.banjiralerts.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldator.banjiralerts.custom.ScaledSeekBar;
import com.zaldator.banjiralerts.views.LocationForecastActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import zaldator.banjiralerts.MyActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {


    @Test
    public void launchShowsHomeForTheDevicesLocation() {
        // The expected alert, office name and 1.52 km distance below are all for this point.
        MyActivity activity = launchHome(3.1390, 101.6869);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.location_toolbar);
        // The title only changes once the reply is handled, so it is polled for rather than
        // checked at once.
        waitUntil(() -> toolbar.getTitle().toString().equals("Jalan Tun Razak, Kuala Lumpur"));
        String text = textOf(activity.findViewById(R.id.item_container));
        assertTrue(text, text.startsWith("Rain forecast\n"));
        // The backend writes each alert's DateTime relative to the current clock, so this relative
        // text is the same whatever day the test runs.
        assertTrue(text, text.contains("Recent alerts\nSungai Gombak, Jalan Tun Razak\nKuala Lumpur\n5 hours ago\n"));
        assertTrue(text, text.contains("Nearest JPS\nJPS Wilayah Persekutuan\n1.52 km\n"));
        LinearLayout week = (LinearLayout) activity.findViewById(R.id.grid_daily_forecast_row_2);
        assertEquals(4, week.getChildCount());
    }

    @Test
    public void pickingHomeAgainShowsTheNextFix() {
        MyActivity activity = launchHome(3.1390, 101.6869);

        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        // Clicking drawer position 0 (Home) again and then giving a new fix near Kota Bharu must
        // replace the cards with ones for that point.
        giveFix(6.1254, 102.2381);
        // Three cards means a full reply was drawn; the JPS Kelantan check tells it apart from the
        // cards still showing for the first point.
        waitUntil(() -> cardCount(activity) == 3 && textOf(activity.findViewById(R.id.item_container)).contains("\nJPS Kelantan\n"));
    }

    @Test
    public void scrollingPastTheActionBarHidesItUntilBackAtTheTop() {
        MyActivity activity = launchHome(3.1390, 101.6869);
        View scrollView = activity.findViewById(R.id.scrollview);

        // At 600 the bar hides. At 10 it must stay hidden, so it reappears only at the very top,
        // not merely when scrolling back up.
        scrollView.scrollTo(0, 600);
        assertFalse(activity.getSupportActionBar().isShowing());
        scrollView.scrollTo(0, 10);
        assertFalse(activity.getSupportActionBar().isShowing());
        scrollView.scrollTo(0, 0);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void movingTheSeekBarShowsThatHour() {
        MyActivity activity = launchHome(3.1390, 101.6869);
        TextView description = (TextView) activity.findViewById(R.id.txt_forecast_description);
        // The description at progress 0 is kept to prove the seek bar changes it.
        String now = description.getText().toString();

        ((ScaledSeekBar) activity.findViewById(R.id.scaled_seekbar_forecast)).getSeekbar().setProgress(12);

        assertNotEquals(now, description.getText().toString());
        // The expected hour is now plus twelve on a 12-hour clock. Calendar.HOUR gives 0 for noon
        // and midnight, and that is shown as 12; e.g. at 3:40 AM the text must contain ", 3 PM, ".
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 12);
        int hour = at.get(Calendar.HOUR) == 0 ? 12 : at.get(Calendar.HOUR);
        assertTrue(description.getText().toString(), description.getText().toString().contains(", " + hour + (at.get(Calendar.AM_PM) == 0 ? " AM, " : " PM, ")));
    }

    @Test
    public void tappingAnAlertOpensItAndAContactCallsIt() {
        MyActivity activity = launchHome(3.1390, 101.6869);

        // The captured intent is replayed into a real PushActivity to check its header names the
        // tapped alert's place.
        activity.findViewById(R.id.alert_item).performClick();
        Intent push = shadowOf(activity).getNextStartedActivity();
        PushActivity pushActivity = Robolectric.buildActivity(PushActivity.class, push).setup().get();
        assertEquals("Sungai Gombak, Jalan Tun Razak", ((TextView) pushActivity.findViewById(R.id.txt_header)).getText().toString());

        // The tap must start ACTION_CALL, which places the call directly, with the office's number
        // as a tel: URI.
        activity.findViewById(R.id.camera_feed_item).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0300000001", call.getDataString());
    }

    @Test
    public void withoutNetworkTheNoNetworkCardOpensWifiSettings() {
        // With the network off only one card, the notice, is expected; card_view below is that
        // card.
        turnNetworkOff();
        MyActivity activity = launchNoCards();

        activity.findViewById(R.id.card_view).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutLocationTheNoLocationCardOpensLocationSettings() {
        setProviders(false);
        MyActivity activity = launchNoCards();

        activity.findViewById(R.id.card_view).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailedRequestShowsRetryAndRetryAsksAgain() throws Exception {
        // With the backend stopped the first request fails, so the retry button must show and no
        // card may be drawn.
        backend.stop();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        giveFix(3.1390, 101.6869);
        waitUntil(() -> activity.findViewById(R.id.btn_error) != null
                && activity.findViewById(R.id.btn_error).getVisibility() == View.VISIBLE);
        assertEquals(0, cardCount(activity));

        // Restarting on the same port lets the retried request succeed. Afterwards the button is
        // INVISIBLE, not GONE.
        backend = BackendServer.start(backendPort());
        activity.findViewById(R.id.btn_error).performClick();
        waitUntil(() -> cardCount(activity) == 3);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_error).getVisibility());
    }

    @Test
    public void aReplyWithoutItsSectionsShowsRetry() throws Exception {
        // Every call gets an empty result object, so no forecast, alert or contact section exists
        // to draw. The activity must show retry and hide its progress bar.
        answerEveryCall("{\"result\":{}}", 0);
        // The activity reads its point from the lat and long extras.
        Intent intent = new Intent(context(), LocationForecastActivity.class).putExtra("lat", 6.1254).putExtra("long", 102.2381);
        LocationForecastActivity activity = Robolectric.buildActivity(LocationForecastActivity.class, intent).setup().get();

        waitUntil(() -> activity.findViewById(R.id.btn_error).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void forecastActivityShowsTheCardsForItsPoint() {
        Intent intent = new Intent(context(), LocationForecastActivity.class).putExtra("lat", 6.1254).putExtra("long", 102.2381);
        LocationForecastActivity activity = Robolectric.buildActivity(LocationForecastActivity.class, intent).setup().get();

        waitUntil(() -> cardCount(activity) == 3);
        assertTrue(textOf(activity.findViewById(R.id.item_container)).contains("JPS Kelantan"));
    }

    /**
     * The no-network and no-location tests expect just the single notice card.
     */
    private MyActivity launchNoCards() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        giveFix(3.1390, 101.6869);
        waitUntil(() -> cardCount(activity) == 1);
        return activity;
    }
}
