/*
 * Volley error callback that passes the failure and the requested url to a JsonResponseListener,
 * then completes the request's tracker.
 */
package com.elderex.indoorlocation.obfuscated;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorListener implements Response.ErrorListener {
  private JsonResponseListener handler;
  private String url;
  private RequestTracker tracker;

  ErrorListener(JsonResponseListener handler, String url, RequestTracker tracker) {
    this.handler = handler;
    this.url = url;
    this.tracker = tracker;
  }
  
  @Override
  public void onErrorResponse(VolleyError error) {
      if(handler != null) {
          handler.onError(error, url);
      }

    // Runs even without a handler, so each error response still completes its tracker.
    tracker.complete();
  }
}
