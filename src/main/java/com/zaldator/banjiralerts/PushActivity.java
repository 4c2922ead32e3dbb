/*
 * Fills the header with the alert's Area, and the details with its District, Severity, DateTime
 * and Message, one per line.
 */
package com.zaldator.banjiralerts;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one alert, handed over as its JSON text under the extra "key".
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_activity);

        try {
            // A missing required field, or text that is not a JSON object, throws JSONException,
            // which is only printed; any text not yet set keeps its layout value. optString leaves
            // the last line empty when Message is absent.
            JSONObject alert = new JSONObject(getIntent().getStringExtra("key"));
            ((TextView) findViewById(R.id.txt_header)).setText(alert.getString("Area"));
            ((TextView) findViewById(R.id.txt_details)).setText(alert.getString("District") + "\n"
                    + alert.getString("Severity") + "\n" + alert.getString("DateTime") + "\n"
                    + alert.optString("Message"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
