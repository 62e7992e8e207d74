/*
 * Replays a GPX route as fake location fixes for the GPS triggering manager. The constructor binds
 * to TriggeringService, and the binder is kept in a field once it arrives. doInBackground loads
 * the GPX from one of three sources, then publishes each waypoint as a Location every three
 * seconds. onProgressUpdate runs on the main thread and hands each fix to the manager taken from
 * the binder. Whichever of onPostExecute or onCancelled ends the task unbinds the service.
 */
package com.aldenor.orpheodroidui.triggering;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.triggering.manager.IGpsTriggeringManager;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.WayPoint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Cette classe permet de simuler l'arrivée dans un périmètre. Accelerer bien
 * évidemment les choses par rapport à un tracé habituelle.
 *
 */

public class SimulateOnLocationChangedGPX extends AsyncTask<Void, Location, Void> implements
        ServiceConnection {

    /**
     * Holds the application context rather than the caller's, so the task keeps no reference to an
     * activity while it sleeps in the background.
     */
    private WeakReference<Context> weakContext;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; onProgressUpdate
     * drops fixes while it is null.
     */
    private TriggeringService.TriggeringBinder triggeringBinder;

    public SimulateOnLocationChangedGPX(Context context) {
        this.weakContext = new WeakReference<>(context.getApplicationContext());

        // bind service
        Intent service = new Intent(context, TriggeringService.class);
        context.bindService(service, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = weakContext.get();

        GPXParser mParser = new GPXParser();
        Gpx parsedGpx = null;
        try {
            InputStream in = null;
            String propertyKey = "theme_gps_gpx";
            String gpxContent = ThemeManager.getInstance().getPropertyString(propertyKey);
            // Source order: a non-empty GPX text stored in the theme property wins. Otherwise, and
            // only when the context is still alive and the gps_force_use_fake_location_raw_gps
            // flag is true, a gps_simulation.gpx file in the data directory is used, falling back
            // to the bundled raw resource.
            if (gpxContent != null
                    && gpxContent.length() > 0) {
                // Le contenu du fichier gpx est ecrit dans le thème
                in = new ByteArrayInputStream(gpxContent.getBytes(StandardCharsets.UTF_8));

            } else if (context != null
                    && context.getResources().getBoolean(R.bool.gps_force_use_fake_location_raw_gps)) {
                // Un fichier est déposé dans le dossier de l'application
                File fakePositionFile = new File(ApplicationIntentFeatures.instance.getDataDir()
                        + "/gps_simulation.gpx");
                if (fakePositionFile.exists()) {
                    in = new FileInputStream(fakePositionFile);
                } else {
                    // Le fichier gps_simulation.gpx est écrit dans le
                    // raw/gps_simulation.gpx
                    in = context.getResources().openRawResource(R.raw.gps_simulation);
                }
            }
            if (in != null) {
                parsedGpx = mParser.parse(in); // consume the parsed stream
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            Log.d(getClass().getSimpleName(), "Invalid GPX file");
        }

        // Null here when no source applied or when reading or parsing failed; the task then ends
        // without publishing any fix.
        if (parsedGpx == null) {
            return null;
        } else {
            try {
                // The first fix is delayed three seconds after parsing. The service bind completes
                // asynchronously, and fixes published before the binder arrives are discarded.
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<WayPoint> wayPoints = parsedGpx.getWayPoints();
            if (wayPoints == null) {
                return null;
            }
            // Pacing example: five waypoints take about 3 + 5 × 3 = 18 seconds. Cancellation is
            // checked only before each waypoint, so a cancel during a sleep takes effect at the
            // next iteration.
            for (WayPoint point : wayPoints) {
                if (isCancelled()) {
                    break;
                }

                // Only latitude and longitude are set; the fix carries no time, altitude or
                // accuracy.
                Location loc = new Location("");
                loc.setLatitude(point.getLatitude());
                loc.setLongitude(point.getLongitude());
                this.publishProgress(loc);
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Location... loc) {
        // The manager is fetched from the binder for each fix under the "MANAGER_TYPE_GPS" key. A
        // missing binder, an empty argument or an absent manager makes the update a no-op.
        if (triggeringBinder != null && loc.length > 0 && loc[0] != null) {
            IGpsTriggeringManager gpsTriggeringManager = (IGpsTriggeringManager) triggeringBinder
                    .getTriggeringManager("MANAGER_TYPE_GPS");
            if (gpsTriggeringManager != null) {
                gpsTriggeringManager.onLocationChanged(loc[0]);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        this.triggeringBinder = (TriggeringService.TriggeringBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.triggeringBinder = null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Exceptions from unbinding are swallowed so ending the task never throws; the same
        // cleanup runs in onPostExecute for a task that completes normally.
        try {
            if (weakContext.get() != null) {
                weakContext.get().unbindService(this);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (weakContext.get() != null) {
                weakContext.get().unbindService(this);
            }
        } catch (Exception ignored) {
        }
    }
}
