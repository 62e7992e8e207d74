/*
 * Volley success callback that casts the response to JSONObject, passes it to a
 * JsonResponseListener and then completes the request's tracker.
 */
package com.elderex.indoorlocation.obfuscated;

import com.android.volley.Response;

import org.json.JSONObject;

final class SuccessListener implements Response.Listener {
  private JsonResponseListener handler;
  private RequestTracker tracker;
  
  SuccessListener(JsonResponseListener handler, RequestTracker tracker) {
    this.handler = handler;
    this.tracker = tracker;
  }
  
  @Override
  public void onResponse(Object response) {
    final JSONObject obj = (JSONObject) response;

    if(handler != null) {
        try {
            handler.onSuccess(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    tracker.complete();
  }
}
