package zaldator.banjiralerts.table;

import com.orm.SugarRecord;

/**
 * Sugar ORM record for a favourited location and its last forecast snapshot.
 */
public class LocationFavourite extends SugarRecord<LocationFavourite> {

    public String favouriteId;
    public String address;
    public String state;
    public String country;
    public double latitude;
    public double longitude;
    public String recstatus;
    public long updatedTS;
    public String icon;
    public String description;
    public double rainptg;

    public LocationFavourite() {
    }

    /**
     * The forecast fields and updatedTS keep their defaults until setLocationForecast runs.
     */
    public LocationFavourite(String favouriteId, String address, String state, String country, double latitude, double longitude) {
        this.favouriteId = favouriteId;
        this.address     = address;
        this.state       = state;
        this.country     = country;
        this.latitude    = latitude;
        this.longitude   = longitude;
    }

    /**
     * updatedTS is in whole seconds, so 1,700,000,000,500 ms is stored as 1,700,000,000.
     */
    public void setLocationForecast(String icon, String description, double rainptg) {
        this.icon        = icon;
        this.description = description;
        this.rainptg     = rainptg;
        this.updatedTS   = System.currentTimeMillis() / 1000;
    }
}
