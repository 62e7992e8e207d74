/*
 * Base for BLE triggering configuration recovery, which hands a handler three JSON strings for
 * zones, triggers and beacons. The online entry point here only stores the application context
 * weakly, and subclasses do the actual fetch. The offline entry point runs a fallback chain:
 * shared preferences first, then the bundled asset files, then the app data files. A step passes
 * control to the next one when loading fails or when any of the three strings is null. Only the
 * last step reports an error to the handler.
 */
package com.aldenor.orpheodroidui.menu.trigger.api;

import android.content.Context;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidcontroller.persistence.sharedpref.DataSharedPrefPersistence;
import com.aldenor.orpheodroidutils.IO;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public abstract class BaseBleTriggering implements IBleTriggering {
    /**
     * Set by recoverConfig and read by subclasses in their callbacks; get() can return null once
     * the context has been collected, so readers must check it.
     */
    protected WeakReference<Context> contextWeakReference;

    @Override
    public void recoverConfig(Context context, RecoverBleTriggeringConfigHandler handler) {
        // The handler is not used here; subclasses keep it themselves.
        contextWeakReference = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public void recoverConfigOffline(Context context, RecoverBleTriggeringConfigHandler handler) {
        Log.d("BaseBleTriggering", "Try to recover ble config offline...");
        recoverConfigFromSharedPref(context, handler);
    }

    private void recoverConfigFromSharedPref(Context context, RecoverBleTriggeringConfigHandler handler) {
        new DataSharedPrefPersistence(context).getTriggeringConfig(new PersistenceHandler() {
            @Override
            public void onSuccessLoadTriggeringConfig(String zonesJSON, String beaconsJSON, String triggersJSON) {
                // All three parts must be present, so a partial set counts as missing and the
                // chain moves on to assets.
                if (zonesJSON == null || beaconsJSON == null || triggersJSON == null) {
                    recoverConfigFromAssets(context, handler);
                } else {
                    Log.d("BaseBleTriggering", "Ble config recovered from shared preferences");
                    // The persistence callback gives zones, beacons, triggers, but the handler
                    // expects zones, triggers, beacons, so the last two arguments are swapped
                    // here.
                    handler.onRecoverSuccess(zonesJSON, triggersJSON, beaconsJSON);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A load failure is treated the same as missing data.
                recoverConfigFromAssets(context, handler);
            }
        });
    }

    private void recoverConfigFromAssets(Context context, RecoverBleTriggeringConfigHandler handler) {
        // Each asset file is read on its own, so a missing file leaves only its own string null;
        // failures to close the stream are ignored.
        String zonesJSON = null;
        try {
            InputStream is = context.getAssets().open("triggering/zones.json");
            zonesJSON = IO.inputStreamToString(is);

            try { is.close(); } catch (IOException e) {}
        } catch (IOException e) {}

        String beaconsJSON = null;
        try {
            InputStream is = context.getAssets().open("triggering/balises.json");
            beaconsJSON = IO.inputStreamToString(is);

            try { is.close(); } catch (IOException e) {}
        } catch (IOException e) {}

        String triggersJSON = null;
        try {
            InputStream is = context.getAssets().open("triggering/triggers.json");
            triggersJSON = IO.inputStreamToString(is);

            // If this close throws, the outer catch swallows it, and triggersJSON keeps the value
            // already read.
            is.close();
        } catch (IOException e) {}

        // A single missing asset is enough to fall through to the app data files.
        if (zonesJSON == null || beaconsJSON == null || triggersJSON == null) {
            recoverConfigFromAppData(context, handler);
        } else {
            Log.d("BaseBleTriggering", "Ble config recovered from Assets");
            handler.onRecoverSuccess(zonesJSON, triggersJSON, beaconsJSON);
        }
    }

    private void recoverConfigFromAppData(Context context, RecoverBleTriggeringConfigHandler handler) {
        new DataFilesPersistence(context).getTriggeringConfig(new PersistenceHandler() {
            @Override
            public void onSuccessLoadTriggeringConfig(String zonesJSON, String beaconsJSON, String triggersJSON) {
                if (zonesJSON == null || beaconsJSON == null || triggersJSON == null) {
                    // App data is the last source in the chain, so incomplete data ends in an
                    // error callback.
                    handler.onRecoverError();
                } else {
                    Log.d("BaseBleTriggering", "Ble config recovered from app data");
                    handler.onRecoverSuccess(zonesJSON, triggersJSON, beaconsJSON);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                handler.onRecoverError();
            }
        });
    }
}
