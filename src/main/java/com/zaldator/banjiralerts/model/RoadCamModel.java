package com.zaldator.banjiralerts.model;

/**
 * Holder for one road camera entry. URL, District and Address are plain public Strings.
 */
public class RoadCamModel {
    public String URL;
    public String District;
    public String Address;

    @Override
    public String toString() {
        return "RoadCamModel{" +
                "URL='" + URL + '\'' +
                ", District='" + District + '\'' +
                ", Address='" + Address + '\'' +
                '}';
    }
}
