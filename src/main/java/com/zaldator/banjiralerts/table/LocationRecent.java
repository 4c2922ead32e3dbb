package com.zaldator.banjiralerts.table;

import com.orm.SugarRecord;

/**
 * Sugar ORM row for one searched location. SearchActivity saves one row per resolved search and
 * lists all of them.
 */
public class LocationRecent extends SugarRecord<LocationRecent> {

    public String country;
    public String state;
    public String address;
    public double latitude;
    public double longitude;

    public LocationRecent() {

    }

    public LocationRecent(String country, String state, String address, double latitude, double longitude) {
        this.country = country;
        this.state = state;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
