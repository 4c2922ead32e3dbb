/*
 * Launches MyActivity with no backend or location prepared. It checks that the drawer lists the
 * planets_array strings in the same order and that the action bar is titled Home.
 */
package com.zaldator.banjiralerts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zaldator.banjiralerts.MyActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchesWithDrawerAndHomeToolbar() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Reading items back through the adapter makes the comparison cover order as well as
        // content.
        String[] titles = new String[drawer.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = (String) drawer.getAdapter().getItem(i);
        }
        assertArrayEquals(activity.getResources().getStringArray(R.array.planets_array), titles);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
    }
}
