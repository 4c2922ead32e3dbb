package zaldator.banjiralerts.global;

import org.json.JSONObject;

/**
 * Callback with a single method that receives a JSONObject result.
 */
public interface GetAddressTaskInterface {
    void postResult(JSONObject obj);
}
