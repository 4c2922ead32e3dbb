/*
 * Tests SearchActivity both on its own and when started for a result from Home's search action.
 * Each test opens the activity, waits for its toolbar menu to hold the search item and submits a
 * query through the SearchView. Success shows as the activity finishing, a LocationRecent row
 * being saved and lat/long extras in its result intent.
 */
package com.zaldator.banjiralerts;

import static com.zaldator.banjiralerts.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.zaldator.banjiralerts.table.LocationRecent;
import com.zaldator.banjiralerts.views.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zaldator.banjiralerts.MyActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {


    /**
     * Every point the device names gets this address, so the address saved for a search is known
     * in advance.
     */
    @Before
    public void nameShahAlam() {
        setPlace("Persiaran Perbandaran, Shah Alam", "Selangor");
    }

    private SearchActivity openSearch(Intent intent) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The toolbar menu is filled after setup, so the search item is polled for before any
        // query is submitted.
        waitUntil(() -> ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null);
        return search;
    }

    /**
     * Passing true to setQuery submits the query at once, as the keyboard's search key would.
     */
    private void submit(SearchActivity search, String query) {
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
    }

    @Test
    public void searchingAPlaceShowsHomeThereAndKeepsARecentSearch() {
        MyActivity activity = launchHome(3.1390, 101.6869);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        SearchActivity search = openSearch(request);
        submit(search, "Shah Alam");
        // The activity finishes once the place resolves. The saved row is awaited separately
        // because it may be written after that.
        waitUntil(search::isFinishing);
        waitUntil(() -> LocationRecent.count(LocationRecent.class, null, null) == 1);
        assertEquals("Persiaran Perbandaran, Shah Alam", LocationRecent.listAll(LocationRecent.class).get(0).address);

        Intent result = shadowOf(search).getResultIntent();
        // The result must carry the latitude returned for the Shah Alam query.
        assertEquals(3.0733, result.getDoubleExtra("lat", 0), 1e-9);
        // The result is handed back to Home by hand, because the shadow does not deliver it on its
        // own.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        waitUntil(() -> cardCount(activity) == 3 && textOf(activity.findViewById(R.id.item_container)).contains("\nJPS Selangor\n"));
        // Contacts are nearest first, so the Selangor office must come before the Kuala Lumpur one
        // for the new point.
        assertTrue(textOf(activity.findViewById(R.id.item_container)).indexOf("JPS Selangor")
                < textOf(activity.findViewById(R.id.item_container)).indexOf("JPS Wilayah Persekutuan"));
    }

    @Test
    public void theUpArrowGoesUpToMyActivity() {
        SearchActivity search = openSearch(new Intent(context(), SearchActivity.class));
        assertTrue(shadowOf(search).clickMenuItem(android.R.id.home));
        assertEquals(MyActivity.class.getName(), NavUtils.getParentActivityIntent(search).getComponent().getClassName());
    }

    @Test
    public void anUnknownPlaceKeepsTheScreenOpen() {
        SearchActivity search = openSearch(new Intent(context(), SearchActivity.class));
        submit(search, "Atlantis");
        // Idling a second of clock time lets the failed lookup come back before checking that the
        // screen stayed open and nothing was saved.
        idleFor(1000);
        assertFalse(search.isFinishing());
        assertEquals(0, LocationRecent.count(LocationRecent.class, null, null));
    }

    @Test
    public void tappingARecentSearchReturnsItsPoint() {
        // Saved before the activity opens, so the list shows it at position 0.
        new LocationRecent("Malaysia", "Kelantan", "Kota Bharu", 6.1254, 102.2381).save();
        SearchActivity search = openSearch(new Intent(context(), SearchActivity.class));

        ListView list = (ListView) search.findViewById(R.id.listview_recent);
        // A row view is built by hand so that performItemClick has a real view to hand to the
        // listener.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);

        assertTrue(search.isFinishing());
        assertEquals(102.2381, shadowOf(search).getResultIntent().getDoubleExtra("long", 0), 1e-9);
    }
}
