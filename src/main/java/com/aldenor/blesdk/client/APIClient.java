/*
 * Sends REST requests through one shared Volley queue: GETs for zones, beacons and triggers, and
 * POSTs that upload battery levels and serial numbers as JSON arrays. Callers set the base url,
 * project and site on the single instance before making requests. Each public method hands a
 * relative path and an optional body to send, which builds the full URL from that shared setup and
 * queues a JsonArrayRequest that answers the caller's listeners.
 */
package com.aldenor.blesdk.client;

import android.content.Context;

import com.aldenor.blesdk.model.BeaconBattery;
import com.aldenor.blesdk.model.BeaconSerialNumber;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * REST client of the BLE triggering API: the zones, beacons and triggers of a project's site,
 * and the upload of the battery levels and serial numbers read from the beacons.
 * Paths: {base url}projects/{project id}/sites/{site id}/(zones|beacons|triggers?platform=|batteries|serialnumbers)
 */
public class APIClient {

    /**
     * Shared by every caller, so a url, project or site set by one caller applies to all later
     * requests.
     */
    private static APIClient instance;

    private final RequestQueue requestQueue;
    private String apiBaseUrl;
    private String projectId;
    private String siteId;

    private APIClient(Context context) {
        // The application context keeps this long-lived queue from holding on to an Activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized APIClient getInstance(Context context) {
        // Only the first call's context is used; later context arguments are ignored.
        if (instance == null) {
            instance = new APIClient(context);
        }
        return instance;
    }

    public void setApiBaseUrl(String apiBaseUrl) {
        // Ensures one trailing slash so paths can be appended directly: "x" and "x/" both become
        // "x/".
        this.apiBaseUrl = apiBaseUrl.endsWith("/") ? apiBaseUrl : apiBaseUrl + "/";
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void getZones(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, "zones", null, listener, errorListener);
    }

    public void getBeacons(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, "beacons", null, listener, errorListener);
    }

    public void getTriggers(String platform, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, "triggers?platform=" + platform, null, listener, errorListener);
    }

    public void postBeaconBatteries(List<BeaconBattery> batteries, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        send(Request.Method.POST, "batteries", new Gson().toJson(batteries), listener, errorListener);
    }

    public void postBeaconSerialNumbers(List<BeaconSerialNumber> serialNumbers, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        send(Request.Method.POST, "serialnumbers", new Gson().toJson(serialNumbers), listener, errorListener);
    }

    private void send(int method, String path, String json, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Built on each call from the current fields, and an unset one appears as the text null.
        // Base "x/", project "p", site "s" and path "zones" give "x/projects/p/sites/s/zones".
        String url = apiBaseUrl + "projects/" + projectId + "/sites/" + siteId + "/" + path;
        try {
            // GETs send no body; for POSTs the Gson text of a list is a JSON array, which is
            // parsed back into a JSONArray for the request.
            requestQueue.add(new JsonArrayRequest(method, url, json == null ? null : new JSONArray(json), listener, errorListener));
        } catch (JSONException e) {
            // Malformed body JSON reaches the caller as an unchecked exception, not through the
            // error listener.
            throw new IllegalArgumentException(e);
        }
    }
}
