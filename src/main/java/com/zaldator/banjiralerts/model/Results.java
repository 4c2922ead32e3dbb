package com.zaldator.banjiralerts.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One camera of a CameraModel: the state it stands in (District), its image URL and its address.
 */
public class Results {
    private String District;
    private String URL;
    private String Address;

    public Results(JSONObject object) throws JSONException {
        District = object.getString("District");
        URL = object.getString("URL");
        Address = object.getString("Address");
    }

    public String getDistrict() {
        return District;
    }

    public String getURL() {
        return URL;
    }

    public String getAddress() {
        return Address;
    }
}
