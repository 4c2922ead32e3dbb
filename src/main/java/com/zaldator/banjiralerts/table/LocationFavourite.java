package com.zaldator.banjiralerts.table;

import com.orm.SugarRecord;

public class LocationFavourite extends SugarRecord<LocationFavourite> {

    public String country;
    public String state;
    public String address;
    public double latitude;
    public double longitude;
    public String favouriteId;
    public String icon;
    public String description;
    public double rainptg;
    public long updatedTS;
    public String recstatus;

    public LocationFavourite() {

    }

    /**
     * The forecast fields stay at their defaults until setLocationForecast is called.
     */
    public LocationFavourite(String favouriteId, String address, String state, double latitude, double longitude) {

        this.favouriteId = favouriteId;
        this.address = address;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Overwrites the cached forecast and stamps the update time. It does not save the record.
     */
    public void setLocationForecast(String icon, String description, double rainptg) {

        this.icon = icon;
        this.description = description;
        this.rainptg = rainptg;
        // The value is kept in seconds, not milliseconds. For example, 90,500 ms becomes 90
        // because integer division drops the remainder.
        this.updatedTS = System.currentTimeMillis() / 1000;
    }
}
