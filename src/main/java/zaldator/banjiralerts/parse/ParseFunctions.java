package zaldator.banjiralerts.parse;

import android.content.Context;

import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper that runs Parse cloud functions in the background.
 */
public class ParseFunctions {

    private static final String GET_FORECAST_BY_LOCATION = "MainGet";

    Context context;

    public ParseFunctions (Context context){
        this.context = context;
    }

    /**
     * Runs the named cloud function off the main thread; the callback gets either the result or a
     * ParseException.
     */
    public void performParseTransaction(String cloudFunctionName, HashMap<String, Object> params, FunctionCallback<Object> callback) {
        ParseCloud.callFunctionInBackground(cloudFunctionName, params, callback);
    }

    public void getForecastByLocation(HashMap<String, Object> params) {
        ParseCloud.callFunctionInBackground(GET_FORECAST_BY_LOCATION, params, new FunctionCallback<Object>(){

            @Override
            public void done(Object o, ParseException e) {

                if (e == null) {
                    //I got the response!
                    final Gson gson = new Gson();
                    // The result is an untyped object, so Gson turns it into JSON text that
                    // org.json can parse.
                    String json = gson.toJson(o);

                    try {

                        JSONObject jsonObject = new JSONObject(json);
                        // A reply without a Forecast object throws here, and the exception is only
                        // printed.
                        JSONObject forecastObject = jsonObject.getJSONObject("Forecast");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        });
    }
}
