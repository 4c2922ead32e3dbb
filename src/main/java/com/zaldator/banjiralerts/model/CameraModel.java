/*
 * Parses each element of the "results" array, in order, into a Results object. A missing array or
 * a malformed element throws JSONException, and no model is built.
 */
package com.zaldator.banjiralerts.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera list of a JSON document {"results": [{District, URL, Address}, ...]}.
 */
public class CameraModel {
    private ArrayList<Results> results = new ArrayList<Results>();

    public CameraModel(JSONObject object) throws JSONException {
        JSONArray array = object.getJSONArray("results");
        for (int i = 0; i < array.length(); i++) {
            results.add(new Results(array.getJSONObject(i)));
        }
    }

    public ArrayList<Results> getResults() {
        return results;
    }
}
