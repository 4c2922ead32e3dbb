package com.zaldator.banjiralerts.model;

/**
 * Holder for one alert entry. Every field is a public String, including Lat and Long, so any
 * numeric use needs parsing first.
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
