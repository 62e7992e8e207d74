/*
 * Online recovery of the BLE triggering configuration through the Volley-based APIClient.
 * recoverConfig configures the client and requests zones. On success, onResponse chains a beacons
 * request and then a triggers request. It saves the three JSON strings to shared preferences,
 * which is the first source the offline chain reads, and then calls the handler. Any Volley error
 * at any of the three stages reaches onErrorResponse. The zone and tour methods delegate to a
 * BleScan set from outside and return null, or do nothing, while none is set.
 */
package com.aldenor.orpheodroidui.menu.trigger.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aldenor.blesdk.BleScan;
import com.aldenor.blesdk.client.APIClient;
import com.aldenor.orpheodroidcontroller.persistence.sharedpref.DataSharedPrefPersistence;
import com.aldenor.orpheodroidui.R;

import org.json.JSONArray;

public class BleTriggeringV2 extends BaseBleTriggering implements Response.Listener<JSONArray>, Response.ErrorListener {
    private BleScan bleScan;
    /**
     * Overwritten on every recoverConfig call, so a second call made before the first finishes
     * redirects both calls' callbacks to the newer handler.
     */
    private RecoverBleTriggeringConfigHandler handler;

    public void recoverConfig(Context context, RecoverBleTriggeringConfigHandler handler) {
        super.recoverConfig(context, handler);

        String projectId = context.getResources().getString(R.string.ble_triggering_rs_project_id);
        // An empty project id resource falls back to the application id resource.
        if (projectId == null || projectId.length() <= 0) {
            projectId = context.getResources().getString(R.string.application_id);
        }

        // Must be stored before getZones, because every callback reads this field.
        this.handler = handler;
        APIClient.getInstance(context).setProjectId(projectId);
        APIClient.getInstance(context).setSiteId(context.getResources().getString(R.string.ble_triggering_rs_site_id));
        APIClient.getInstance(context).setApiBaseUrl(context.getResources().getString(R.string.ble_triggering_rs_base_url));
        APIClient.getInstance(context).getZones(this, this);
    }

    @Override
    public String getLastCurrentZoneId() {
        return bleScan == null ? null : bleScan.getCurrentZoneId();
    }

    @Override
    public String getParentZoneId(String zoneId) {
        return bleScan == null ? null : bleScan.getParentZoneId(zoneId);
    }

    @Override
    public void setCurrentTourId(String tourId) {
        if (bleScan != null) {
            bleScan.setCurrentTourId(tourId);
        }
    }

    @Override
    public void setBleScan(BleScan bleScan) {
        this.bleScan = bleScan;
    }

    @Override
    public BleScan getBleScan() {
        return bleScan;
    }

    @Override
    public void onResponse(final JSONArray zonesJSON) {
        final Context context = this.contextWeakReference.get();
        // A collected context or a null zones array ends recovery with an error.
        if (zonesJSON == null || context == null) {
            handler.onRecoverError();
            return;
        }

        String zonesJSONString = zonesJSON.toString();
        APIClient.getInstance(context).getBeacons(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray beaconsJSON) {
                final String beaconsJSONString = beaconsJSON.toString();
                // Triggers are requested for the "android" platform, and only after beacons have
                // arrived.
                APIClient.getInstance(context).getTriggers("android", new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray triggersJSON) {
                        final String triggersJSONString = triggersJSON.toString();

                        DataSharedPrefPersistence persistence = new DataSharedPrefPersistence(context);
                        // Saved before notifying success, in the order zones, beacons, triggers;
                        // the handler receives zones, triggers, beacons.
                        persistence.saveTriggeringConfig(zonesJSONString, beaconsJSONString, triggersJSONString);

                        handler.onRecoverSuccess(zonesJSONString, triggersJSONString, beaconsJSONString);
                    }
                }, BleTriggeringV2.this);
            }
        }, this);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        handler.onRecoverError();
    }
}
