/*
 * Checks the server's application content against the copy held locally and reports which maps
 * need downloading and which were removed. update() stores the current Application and starts a
 * worker thread with its own Handler on first use. It then queues updateRunnable either at once or
 * so that runs stay 24 hours apart, using a timestamp kept in shared preferences. Each run either
 * reschedules itself straight away or sends a request. The request's callback compares venue and
 * map dates, records the time, requeues the runnable for a day later and reports results to sdk.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.implementation.ElderexIndoorLocationSDK;
import com.elderex.indoorlocation.implementation.content.resource.Application;
import com.elderex.indoorlocation.implementation.content.resource.Map;
import com.elderex.indoorlocation.implementation.content.resource.Venue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class ContentUpdater {

    public static final String TAG = "k";

    Context context;

    public ElderexIndoorLocationSDK sdk;

    public Application currentApplication;

    /**
     * Application parsed from the latest response; it becomes currentApplication only when a check
     * finds removed maps and no changed ones.
     */
    public Application fetchedApplication;

    /**
     * Uuids of maps that the last successful check found due for download. This is null before any
     * check. While it is non-empty, later runs skip the network request.
     */
    public ArrayList changedMapUuids = null;

    /**
     * Uuids of maps known locally but missing from the matching fetched venue; they are reported
     * and cleared only when no map is due for download.
     */
    public ArrayList removedMapUuids = null;

    public ArrayList staleMaps;

    public ContentUpdater(Context context, ElderexIndoorLocationSDK sdk) {
        this.context = context;
        this.sdk = sdk;

        // Field initializers run before this body, so isoDateFormat already exists here. The
        // pattern's 'Z' is a quoted literal, so UTC must be set explicitly for parsed times to be
        // read as UTC.
        isoDateFormat.setTimeZone(utcZone);

    }

    /**
     * Created lazily by update(). Its handler runs updateRunnable on the thread's looper, and its
     * task field holds the queued runnable so that it can be cancelled.
     */
    WorkerThread updateThread;

    private TimeZone utcZone = TimeZone.getTimeZone("UTC");
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");


    Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {

            // The request is skipped while a previous check's changes are still listed, or when
            // there is no application to take a namespace from; the run only records the time and
            // tries again a day later. Within this class, only the failure path empties the list.
            if (changedMapUuids != null && changedMapUuids.size() != 0 ||  currentApplication == null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("com.elderex.indoorlocation.PREFERENCE_ELDEREX", Context.MODE_PRIVATE).edit();
                editor.putLong("last_content_update_time", System.currentTimeMillis());
                editor.apply();

                updateThread.task = updateRunnable;
                // 1000*60*60*24 = 86,400,000 ms, one day, which still fits in an int.
                updateThread.handler.postDelayed(updateThread.task, 1000 * 60 * 60 * 24);
            } else {

                CallbackHolder callback = new CallbackHolder(MapDownloader.getBaseUrl() + MapDownloader.getInitUrl(),
                        new JsonResponseListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // A fresh list is made for each response, so results never mix
                                // with those of an earlier check.
                                changedMapUuids = new ArrayList();
                                removedMapUuids = new ArrayList();
                                fetchedApplication = null;

                                try {
                                    fetchedApplication = LoganSquare.parse(response.toString(), Application.class);

                                    if (fetchedApplication != null && fetchedApplication.u_venues != null) {

                                        for (Venue venue : fetchedApplication.u_venues) {

                                            Date lastKnownVenueUpdateDate = getVenueUpdatedDate(venue.id, currentApplication);

                                            if (lastKnownVenueUpdateDate != null) {
                                                // the result is not used, but a malformed date aborts the update
                                                isoDateFormat.parse(venue.updated_at);
                                            }

                                            if (venue.u_maps != null) {


                                                for (Map map : venue.u_maps) {
                                                    boolean mapRequiresUpdate = false;
                                                    // A map is due when its local file is missing, when
                                                    // the current application has no parsable date for
                                                    // it, or when the fetched date is later. For
                                                    // example, a known time T and a fetched time T plus
                                                    // one hour mark it.
                                                    if (!FileStorage.fileExists(context, "map-" + map.uuid + ".json", "elderex_indoor_location")) {
                                                        mapRequiresUpdate = true;
                                                    } else {

                                                        Date mapUpdateDate = null;
                                                        Date lastKnownMapUpdateDate = getMapUpdatedDate(venue.id, map.uuid, currentApplication);
                                                        if (lastKnownMapUpdateDate != null) {
                                                            // A malformed fetched map date throws ParseException
                                                            // here, which aborts the whole check through the
                                                            // catch below.
                                                            mapUpdateDate = isoDateFormat.parse(map.updated_at);

                                                            if (mapUpdateDate != null && mapUpdateDate.after(lastKnownMapUpdateDate)) {
                                                                mapRequiresUpdate = true;
                                                            }
                                                        } else {
                                                            mapRequiresUpdate = true;
                                                        }
                                                    }

                                                    if (mapRequiresUpdate) {
                                                        changedMapUuids.add(map.uuid);
                                                    }
                                                }
                                            }
                                        }


                                        // The second pass runs the other way, finding venues and
                                        // maps the device knows but the response lacks.
                                        if (currentApplication != null && currentApplication.u_venues != null) {
                                            for (Venue currentVenue : currentApplication.u_venues) {
                                                Date fetchedVenueUpdateDate = getVenueUpdatedDate(currentVenue.id, fetchedApplication);
                                                // Null also results when the fetched venue's date
                                                // fails to parse, so that venue is treated as gone
                                                // and its maps are reported outdated.
                                                if (fetchedVenueUpdateDate == null) {
                                                    if (sdk != null) {
                                                        sdk.onMapsOutdated(currentVenue.u_maps);
                                                    }
                                                } else {
                                                    if (currentVenue.u_maps != null) {

                                                        Iterator<Map> venueMapIterator = currentVenue.u_maps.iterator();

                                                        while (venueMapIterator != null && venueMapIterator.hasNext()) {
                                                            Map currentMap = venueMapIterator.next();
                                                            Date fetchedMapUpdateDate = getMapUpdatedDate(currentVenue.id, currentMap.uuid, fetchedApplication);
                                                            // A map that is absent from the fetched venue with
                                                            // the same id, or whose date there does not parse,
                                                            // is queued as removed.
                                                            if (fetchedMapUpdateDate == null) {
                                                                removedMapUuids.add(currentMap.uuid);
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }

                                    }

                                    SharedPreferences.Editor editor = context.getSharedPreferences("com.elderex.indoorlocation.PREFERENCE_ELDEREX", Context.MODE_PRIVATE).edit();
                                    editor.putLong("last_content_update_time", System.currentTimeMillis());
                                    editor.apply();

                                    // Requeuing happens before any listener is notified, so the
                                    // next daily run is already pending even if a listener throws.
                                    updateThread.task = updateRunnable;
                                    updateThread.handler.postDelayed(updateThread.task, 1000 * 60 * 60 * 24);

                                    int numberOfUpdatedMaps = changedMapUuids.size();
                                    // Changed maps take priority: each uuid is reported and the
                                    // callback ends without calling onUpdateCheckFinished or
                                    // adopting the fetched application.
                                    if (numberOfUpdatedMaps > 0) {
                                        for (Object updatedMap : changedMapUuids) {
                                            if (sdk != null) {
                                                sdk.onMapUpdateRequired((String) updatedMap);
                                            }
                                        }
                                    } else {
                                        int removedMapsCount = removedMapUuids.size();
                                        if (removedMapsCount > 0) {
                                            for (Object removedMap : removedMapUuids) {
                                                if (sdk != null) {
                                                    sdk.onMapRemoved((String) removedMap);
                                                }
                                            }

                                            removedMapUuids.clear();
                                            // The fetched dates become the baseline for the next
                                            // comparison only on this path.
                                            currentApplication = fetchedApplication;

                                            if (sdk != null) {
                                                sdk.onApplicationUpdated(fetchedApplication);
                                            }


                                        }
                                        if (sdk != null) {
                                            // changedMapUuids is always empty when this is
                                            // reached.
                                            sdk.onUpdateCheckFinished(true, changedMapUuids);
                                        }
                                    }

                                } catch (Exception e) {
                                    Log.e(TAG, "Error while updating map data files: " + e.getMessage());
                                    // Emptying the list lets the next run fetch again instead of
                                    // skipping.
                                    changedMapUuids.clear();

                                    SharedPreferences.Editor editor = context.getSharedPreferences("com.elderex.indoorlocation.PREFERENCE_ELDEREX", Context.MODE_PRIVATE).edit();
                                    editor.putLong("last_content_update_time", System.currentTimeMillis());
                                    editor.apply();

                                    // This cancels any run the success path had already queued
                                    // before the failure, so exactly one stays pending.
                                    updateThread.handler.removeCallbacks(updateRunnable);
                                    updateThread.task = updateRunnable;
                                    updateThread.handler.postDelayed(updateThread.task, 1000 * 60 * 60 * 24);

                                    if (sdk != null) {
                                        sdk.onUpdateCheckFinished(false, null);
                                    }
                                }


                            }

                            @Override
                            public void onError(VolleyError volleyError, String url) {
                                Log.e(TAG, "Application update check error. " + "Cannot fetch url: " + url, volleyError);

                                SharedPreferences.Editor editor = context.getSharedPreferences("com.elderex.indoorlocation.PREFERENCE_ELDEREX", Context.MODE_PRIVATE).edit();
                                editor.putLong("last_content_update_time", System.currentTimeMillis());
                                editor.apply();

                                updateThread.task = updateRunnable;
                                updateThread.handler.postDelayed(updateThread.task, 1000 * 60 * 60 * 24);

                                if (sdk != null) {
                                    sdk.onUpdateCheckFinished(false, null);
                                }
                            }
                        });

                // currentApplication cannot be null in this branch, because the test at the top of
                // run() sends a null application to the reschedule branch.
                callback.namespace = currentApplication.namespace_uid;
                FuzzyController apiController = new FuzzyController(context);
                apiController.sendRequest(callback);
            }
        }
    };


    /**
     * Callbacks with the same names and parameters as the ones this updater calls on sdk.
     * alteredMapUuids is null on failure.
     */
    public interface ContentUpdateListener {
        void onMapsOutdated(List<Map> maps);

        void onMapUpdateRequired(String mapUuid);

        void onMapRemoved(String mapUuid);

        void onApplicationUpdated(Application app);

        void onUpdateCheckFinished(boolean success, ArrayList alteredMapUuids);
    }


    /**
     * Returns the date of the first venue with this id whose date parses. It returns null when the
     * application, its venue list or such a venue is missing; parse failures are printed and the
     * search goes on.
     */
    final Date getVenueUpdatedDate(int venueId, Application application) {
        if (application == null || application.u_venues == null) return null;

        for (Venue venue : application.u_venues) {
            if (venue.id == venueId) {
                try {
                    return isoDateFormat.parse(venue.updated_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Scans venues with the given id for a map whose uuid matches and returns its parsed date. It
     * returns null when none is found or none of the matches parse.
     */
    final Date getMapUpdatedDate(int venueId, String mapUid, Application application) {


        if (application == null || application.u_venues == null) return null;


        for (Venue venue : application.u_venues) {

            if (venue.id == venueId && venue.u_maps != null) {

                for (Map map : venue.u_maps) {
                    if (map.uuid.equals(mapUid)) {
                        try {
                            return isoDateFormat.parse(map.updated_at);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }


    public void update(boolean forceUpdate, Application appModel) {

        // Sets the baseline for the next comparison; a null model makes every run skip the
        // request.
        currentApplication = appModel;


        // The thread and its Handler are built once and reused on later calls.
        if (updateThread == null) {
            updateThread = new WorkerThread(TAG);
            updateThread.start();
            updateThread.handler = new Handler(updateThread.getLooper());
        }

        // Removes the pending queued run, so repeated calls leave only one scheduled.
        updateThread.handler.removeCallbacks(updateThread.task);


        if (forceUpdate) {
            updateThread.handler.post(updateRunnable);
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.elderex.indoorlocation.PREFERENCE_ELDEREX", Context.MODE_PRIVATE);
            long lastUpdateTime = sharedPreferences.getLong("last_content_update_time", 0);
            long commandDelay = 1000 * 60 * 60 * 24; //update every 24 hours
            // If the last update was 20 hours ago, the delay is 24 − 20 = 4 hours. If it was 30
            // hours ago, the delay comes out at −6 hours and is raised to 1000 ms. With no stored
            // time (0), the run waits a full day.
            if (lastUpdateTime == 0) {
                commandDelay = 1000 * 60 * 60 * 24;
            } else {
                commandDelay -= (System.currentTimeMillis() - lastUpdateTime);
                if (commandDelay < 0) commandDelay = 1000;
            }

            updateThread.task = updateRunnable;
            updateThread.handler.postDelayed(updateThread.task, commandDelay);

        }


    }
}
