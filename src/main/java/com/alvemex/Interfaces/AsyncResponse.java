/*
 * Callback that receives a JSON result and may throw JSONException.
 */
package com.alvemex.Interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface AsyncResponse {
    void processFinish(JSONObject result) throws JSONException;
}
