package com.zaldator.banjiralerts;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder: every point is named with the place the test or launcher gives.
 */
@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {

    static List<Address> place = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return place;
    }
}
