package zaldator.banjiralerts.model;

/**
 * Plain holder for one recent alert; every field, coordinates included, is kept as a string.
 */
public class RecentAlertModel {

    public String Message;
    public String DateTime;
    public String District;
    public String Severity;
    public String Area;
    public String Lat;
    public String Long;

    @Override
    public String toString() {
        return "RecentAlertModel{" +
                "Message='" + Message + '\'' +
                ", DateTime='" + DateTime + '\'' +
                ", District='" + District + '\'' +
                ", Severity='" + Severity + '\'' +
                ", Area='" + Area + '\'' +
                ", Lat='" + Lat + '\'' +
                ", Long='" + Long + '\'' +
                '}';
    }
}
