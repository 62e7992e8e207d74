package com.elderex.indoorlocation.obfuscated;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * @exclude Receives the result of a JSON api request
 */
public interface JsonResponseListener {
  /**
   * url is the full request url, query parameters included.
   */
  void onError(VolleyError error, String url);
  /**
   * Exceptions thrown here are printed and dropped by SuccessListener.
   */
  void onSuccess(JSONObject res) throws Exception;
}
