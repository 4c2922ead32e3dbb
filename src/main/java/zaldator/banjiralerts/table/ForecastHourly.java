package zaldator.banjiralerts.table;

import com.orm.SugarRecord;

/**
 * Sugar ORM record for one hourly forecast entry.
 */
public class ForecastHourly extends SugarRecord<ForecastHourly> {

    public double rainPtg;
    public String description;
    public String icon;
    public long TS;
    LocationSaved locationSaved;

    /**
     * Sugar ORM needs a no-argument constructor to rebuild rows.
     */
    public ForecastHourly() {

    }
    /**
     * Leaves locationSaved null; use the five-argument form to link the entry to a saved location.
     */
    public ForecastHourly(double rainPtg, String description, String icon, long TS) {
        this.rainPtg      = rainPtg;
        this.description  = description;
        this.icon         = icon;
        this.TS           = TS;
    }

    public ForecastHourly(double rainPtg, String description, String icon, long TS, LocationSaved locationSaved) {
        this.rainPtg      = rainPtg;
        this.description  = description;
        this.icon         = icon;
        this.TS           = TS;
        this.locationSaved = locationSaved;
    }
}
