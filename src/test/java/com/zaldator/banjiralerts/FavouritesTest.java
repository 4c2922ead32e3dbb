/*
 * Checks favourite places against the backend from end to end. The cases are syncing a signed-in
 * user's favourites into the local Sugar table, and saving and deleting with the favourite button
 * on Home and on the forecast screen. They also cover doing nothing without an address or a
 * network, the favourites list, the matching in CommonFunctions.isLocationFavourite, and keeping a
 * favourite when the server refuses to delete it. The backend is called directly, with an API name
 * and a parameter map, both to seed data and to read what the app wrote. Most tests store a user
 * id in preferences first, so the app acts for that id.
 */
package com.zaldator.banjiralerts;

import static com.zaldator.banjiralerts.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ListView;

import com.melnykov.fab.FloatingActionButton;
import com.zaldator.banjiralerts.table.LocationFavourite;
import com.zaldator.banjiralerts.table.User;
import com.zaldator.banjiralerts.views.LocationForecastActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zaldator.banjiralerts.MyActivity;
import zaldator.banjiralerts.global.CommonFunctions;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTestSupport {

    /**
     * userId logs in with this address, and the sign-in test expects the app to store the same id
     * the backend returns for it.
     */
    private static final String EMAIL = "test.user@mail.example";


    /**
     * Pairs alternating key and value arguments, so params("id", "U-1") gives {id=U-1}. An odd
     * count throws ArrayIndexOutOfBoundsException on the last key, and a key that is not a String
     * throws ClassCastException.
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private String userId() {
        // The backend is asked again on every call; the sign-in test relies on it returning the
        // same id each time for the same address.
        return (String) backend.call("Login", params("email", EMAIL));
    }

    private List<?> serverFavourites() {
        return (List<?>) backend.call("FavouriteGet", params("id", userId()));
    }

    private static SharedPreferences prefs() {
        // The preferences file, opened in mode 0 (private), where the tests put parse_user_id.
        return context().getSharedPreferences("APP_PARAMETERS", 0);
    }

    private static Object favouriteTag(View view) {
        // The button holds the favourite's server id as a keyed tag once the place is saved; the
        // tests wait for it to become non-null.
        return view.findViewById(R.id.button_favourite).getTag(R.id.KEY_FAVOURITE_ID);
    }

    @Test
    public void signInStoresTheUserAndSyncsItsFavourites() {
        // Seeded on the server before the app starts, with no user id in preferences, so the app
        // has to sign in and fetch this favourite itself.
        backend.call("FavouriteSave", params("lat", 6.1254, "long", 102.2381, "address", "Kota Bharu", "id", userId()));

        MyActivity activity = launchHome(3.1390, 101.6869);
        // Waits for a row whose description is set, so the whole sync has finished and not only
        // the insert.
        waitUntil(() -> LocationFavourite.count(LocationFavourite.class, "DESCRIPTION IS NOT NULL", null) == 1);

        assertEquals(userId(), prefs().getString("parse_user_id", ""));
        // The signed-in user is stored exactly once.
        assertEquals(1, User.count(User.class, null, null));
        LocationFavourite synced = LocationFavourite.listAll(LocationFavourite.class).get(0);
        assertEquals("Kota Bharu", synced.address);
        assertEquals(((Map<?, ?>) backend.call("FavouriteDetailGet", params("lat", 6.1254, "long", 102.2381))).get("Description"),
                synced.description);

        // A favourite saved later is the signed-in user's.
        waitForAddress(activity);
        activity.findViewById(R.id.button_favourite).performClick();
        // The seeded favourite plus the new save make two, so the new favourite was saved under
        // the same user id.
        waitUntil(() -> serverFavourites().size() == 2);
    }

    @Test
    public void favouriteButtonSavesThenDeletesThePlace() {
        prefs().edit().putString("parse_user_id", "U-tester").commit();
        MyActivity activity = launchHome(3.1390, 101.6869);
        waitForAddress(activity);
        FloatingActionButton button = (FloatingActionButton) activity.findViewById(R.id.button_favourite);

        // The first tap saves; waiting for the tag waits for that save to complete.
        button.performClick();
        waitUntil(() -> favouriteTag(activity.getWindow().getDecorView()) != null);
        // getCreatedFromResId gives the resource the drawable came from: the filled heart after a
        // save, the outline after a delete.
        assertEquals(R.drawable.ic_favorite_white, shadowOf(button.getDrawable()).getCreatedFromResId());
        String id = (String) favouriteTag(activity.getWindow().getDecorView());
        assertEquals(1, ((List<?>) backend.call("FavouriteGet", params("id", "U-tester"))).size());

        // A second tap on the same button, now tagged, deletes instead of saving.
        button.performClick();
        waitUntil(() -> LocationFavourite.count(LocationFavourite.class, null, null) == 0);
        assertEquals(R.drawable.ic_favorite_outline_white, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The backend answers "-1" to a second delete of this id, showing that the tap already
        // removed it there.
        assertEquals("-1", backend.call("FavouriteDelete", params("id", id)));
    }

    /** Waits for the cards, by when the address lookup has had its time, then taps the favourite button. */
    private static void tapFavouriteOnceLoaded(Activity activity) {
        waitUntil(() -> cardCount(activity) == 3);
        activity.findViewById(R.id.button_favourite).performClick();
        // Half a second for any save the tap might start; the final counts then show that none
        // took place.
        idleFor(500);
    }

    @Test
    public void withoutAnAddressTheFavouriteButtonDoesNothing() {
        prefs().edit().putString("parse_user_id", "U-tester").commit();
        // The same extras serve both forecast activities and, through setArguments, zaldator's
        // HomeFragment.
        Intent intent = new Intent(context(), LocationForecastActivity.class).putExtra("lat", 3.1390).putExtra("long", 101.6869);

        // A point the geocoder cannot name keeps its placeholder title, in each copy of each screen.
        ShadowPlaceGeocoder.place = Collections.emptyList();
        tapFavouriteOnceLoaded(Robolectric.buildActivity(LocationForecastActivity.class, intent).setup().get());
        tapFavouriteOnceLoaded(Robolectric.buildActivity(zaldator.banjiralerts.views.LocationForecastActivity.class, intent).setup().get());
        MyActivity home = launchHome(3.1390, 101.6869);
        tapFavouriteOnceLoaded(home);
        // zaldator's HomeFragment gets the intent's lat and long as its arguments and replaces the
        // Home screen in the frame.
        zaldator.banjiralerts.fragment.HomeFragment olderHome = new zaldator.banjiralerts.fragment.HomeFragment();
        olderHome.setArguments(intent.getExtras());
        showInFrame(home, olderHome);
        tapFavouriteOnceLoaded(home);
        // None of the four taps reached the server.
        assertEquals(0, ((List<?>) backend.call("FavouriteGet", params("id", "U-tester"))).size());

        // No active network from here on, so the next screen starts offline, and its tap must not
        // save either.
        turnNetworkOff();
        LocationForecastActivity activity = Robolectric.buildActivity(LocationForecastActivity.class, intent).setup().get();

        activity.findViewById(R.id.button_favourite).performClick();
        idleFor(500);
        assertEquals(0, ((List<?>) backend.call("FavouriteGet", params("id", "U-tester"))).size());
    }

    @Test
    public void forecastActivitySavesItsPlaceAsFavourite() {
        prefs().edit().putString("parse_user_id", "U-tester").commit();
        // A different point from Home's, so the saved latitude shows the screen used its intent's
        // coordinates.
        Intent intent = new Intent(context(), LocationForecastActivity.class).putExtra("lat", 3.0733).putExtra("long", 101.5185);
        LocationForecastActivity activity = Robolectric.buildActivity(LocationForecastActivity.class, intent).setup().get();
        waitForAddress(activity);

        activity.findViewById(R.id.button_favourite).performClick();
        waitUntil(() -> favouriteTag(activity.getWindow().getDecorView()) != null);
        // Doubles are compared with a tolerance, as assertEquals requires for them.
        assertEquals(3.0733, LocationFavourite.listAll(LocationFavourite.class).get(0).latitude, 1e-9);

        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // NavUtils reads the parent declared for the activity, which must be MyActivity.
        assertEquals(MyActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    private static String rowText(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Builds the row anew from the adapter, so the text reflects current data even for rows
        // not on screen.
        return textOf(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void favouritesListRefreshesForecastsAndOpensAPlace() {
        prefs().edit().putString("parse_user_id", "U-tester").commit();
        // The forecast text the backend gives for this point, which the favourite's row must come
        // to show.
        String forecast = ((Map<?, ?>) backend.call("FavouriteDetailGet", params("lat", 6.1254, "long", 102.2381))).get("Description") + "\n";
        new LocationFavourite("F-1", "Kota Bharu", "Kelantan", 6.1254, 102.2381).save();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // First zaldator's FavouriteFragment is placed in the frame, where the favourite is row 0.
        showInFrame(activity, new zaldator.banjiralerts.fragment.FavouriteFragment());
        waitUntil(() -> rowText(activity, 0).contains(forecast));

        LocationFavourite.deleteAll(LocationFavourite.class);
        // The table is reset to the same single favourite before the drawer's own favourites
        // screen opens.
        new LocationFavourite("F-1", "Kota Bharu", "Kelantan", 6.1254, 102.2381).save();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 1, 1);
        // On this screen the favourite is at row 1.
        waitUntil(() -> rowText(activity, 1).contains(forecast));

        ListView list = (ListView) activity.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Row 0 is not a place, so clicking it starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationForecastActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(6.1254, opened.getDoubleExtra("lat", 0), 1e-9);
    }

    /** Coordinates are looked up first, then address, state and country; "-1" when neither matches. */
    @Test
    public void isLocationFavouriteTriesCoordinatesThenAddress() {
        // F-1 can match by its exact coordinates; F-2 is saved with a country so that it can match
        // by address, state and country.
        new LocationFavourite("F-1", "Kota Bharu", "Kelantan", 6.1254, 102.2381).save();
        LocationFavourite byAddress = new LocationFavourite("F-2", "Kuantan", "Pahang", 3.8, 103.3);
        byAddress.country = "Malaysia";
        byAddress.save();
        CommonFunctions functions = new CommonFunctions(context());

        // Exact coordinates match even when address, state and country all differ.
        assertEquals("F-1", functions.isLocationFavourite(6.1254, 102.2381, "elsewhere", "", ""));
        // Coordinates 1, 1 match nothing, so address, state and country decide.
        assertEquals("F-2", functions.isLocationFavourite(1, 1, "Kuantan", "Pahang", "Malaysia"));
        // An empty country does not match F-2's "Malaysia", so nothing matches.
        assertEquals("-1", functions.isLocationFavourite(1, 1, "Kuantan", "Pahang", ""));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheFavourite() {
        prefs().edit().putString("parse_user_id", "U-tester").commit();
        new LocationFavourite("F-unknown", "Kota Bharu", "Kelantan", 6.1254, 102.2381).save();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // A new button, not in any layout, is passed as the one whose favourite is being deleted.
        FloatingActionButton button = new FloatingActionButton(activity);

        // F-unknown is saved only in the local table, so the server has no such favourite to
        // delete.
        new CommonFunctions(activity).deleteFavouriteLocation(button, "F-unknown");
        idleFor(1000);
        // The local row stays when the server refuses, and the error toast is shown.
        assertEquals(1, LocationFavourite.count(LocationFavourite.class, null, null));
        assertEquals("An error has occcured. Please try again.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
