package zaldator.banjiralerts.table;

import com.orm.SugarRecord;

/**
 * Sugar ORM record for a saved location; its fields are package-private.
 */
public class LocationSaved extends SugarRecord<LocationSaved> {
    String country;
    String state;
    String address;
    double latitude;
    double longitude;

    public LocationSaved() {
    }

    /**
     * The arguments run in the same order as LocationRecent: country, state, address, then
     * coordinates.
     */
    public LocationSaved(String country, String state, String address, double latitude, double longitude) {
        this.country = country;
        this.state = state;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
