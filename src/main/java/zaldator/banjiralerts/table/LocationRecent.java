package zaldator.banjiralerts.table;

import com.orm.SugarRecord;

/**
 * Sugar ORM record for a location the user searched for.
 */
public class LocationRecent extends SugarRecord<LocationRecent> {
    public String address;
    public String state;
    public String country;
    public double latitude;
    public double longitude;

    public LocationRecent() {
    }

    /**
     * The arguments run country, state, address, then latitude and longitude.
     */
    public LocationRecent(String country, String state, String address, double latitude, double longitude) {
        this.country = country;
        this.state = state;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
