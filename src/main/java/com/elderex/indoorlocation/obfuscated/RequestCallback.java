/*
 * Receives a request's JSON response, or the Volley error together with the failed URL.
 */
package com.elderex.indoorlocation.obfuscated;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface RequestCallback {
    void onSuccess(JSONObject response);

    void onError(VolleyError volleyError, String url);
}
