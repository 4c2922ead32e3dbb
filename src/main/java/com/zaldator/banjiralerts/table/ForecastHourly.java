package com.zaldator.banjiralerts.table;

import com.orm.SugarRecord;

public class ForecastHourly extends SugarRecord<ForecastHourly> {

    /**
     * Represent probability of rainfall (%)
     */
    public double rainPtg;
    public String description;
    public String icon;
    public long TS;
    /**
     * Package-private link to the saved location this forecast belongs to. It is null when the
     * four-argument constructor is used.
     */
    LocationSaved locationSaved;

    /**
     * Empty constructor used by Sugar ORM when loading rows.
     */
    public ForecastHourly() {

    }

    /**
     * Leaves locationSaved null, so the row is tied to no saved location.
     */
    public ForecastHourly(double rainPtg, String description, String icon, long TS) {

        this.rainPtg = rainPtg;
        this.description = description;
        this.icon = icon;
        this.TS = TS;
    }

    /**
     * Hourly forecast linked to a saved location
     *
     * @param rainPtg         Probability of rainfall in (%)
     * @param description     eg. (Partially cloudy)
     * @param icon            eg. (part_cloudy)
     * @param TS              Timestamp
     * @param locationSaved   The saved location
     */
    public ForecastHourly(double rainPtg, String description, String icon, long TS, LocationSaved locationSaved) {

        this.rainPtg = rainPtg;
        this.description = description;
        this.icon = icon;
        this.TS = TS;
        this.locationSaved = locationSaved;
    }
}
