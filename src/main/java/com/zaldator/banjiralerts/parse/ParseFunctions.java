package com.zaldator.banjiralerts.parse;

import android.content.Context;

import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over ParseCloud. Every call runs in the background and reports back through a
 * FunctionCallback.
 */
public class ParseFunctions {

    private final static String GET_FORECAST_BY_LOCATION = "MainGet";

    Context context;

    public ParseFunctions(Context context) {
        this.context = context;
    }

    /**
     * Passes the function name and parameters straight through. The callback receives either a
     * result or a non-null ParseException.
     */
    public void performParseTransaction(String cloudFunctionName, HashMap<String, Object> parameters, FunctionCallback<Object> callback) {
        ParseCloud.callFunctionInBackground(cloudFunctionName, parameters, callback);

    }

    public void getForecastByLocation(HashMap<String, Object> parameters) {
        ParseCloud.callFunctionInBackground(GET_FORECAST_BY_LOCATION, parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e == null) {
                    Gson gson = new Gson();
                    // Gson turns the untyped cloud result into JSON text so it can be reread as a
                    // JSONObject with named keys.
                    String json = gson.toJson(o);
                    JSONObject responseObject;
                    try {
                        responseObject = new JSONObject(json);
                        JSONObject forecast = responseObject.getJSONObject("Forecast");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
}
