package com.zaldator.banjiralerts.table;

import com.orm.SugarRecord;

/**
 * Sugar ORM row for a saved place that ForecastHourly rows can reference. The fields are
 * package-private, so only this package reads them directly.
 */
public class LocationSaved extends SugarRecord<LocationSaved> {

    /**
     * eg. Malaysia
     */
    String country;
    /**
     * eg. Selangor
     */
    String state;
    /**
     * Localised eg. Arab-Malaysian Building, Jalan Raja Laut, KL
     */
    String address;
    double latitude;
    double longitude;

    public LocationSaved() {

    }

    public LocationSaved(String country, String state, String address, double latitude, double longitude) {
        this.country = country;
        this.state = state;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
