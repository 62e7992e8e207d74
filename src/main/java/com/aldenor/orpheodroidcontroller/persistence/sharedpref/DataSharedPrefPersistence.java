/*
 * Stores the app's model objects as JSON strings in one private SharedPreferences file. Gson
 * serialises them on save and parses them on load. Fixed keys hold the server URI array, the
 * application id, the tour set and three triggering-config strings. Tours, applications and
 * sources are stored under their own id or URI, so all entries share one key space. Loaders report
 * through PersistenceHandler callbacks on the calling thread, and writes use apply(), which
 * updates the in-memory preferences at once so a read right after a save sees the new value.
 */
package com.aldenor.orpheodroidcontroller.persistence.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.TourSet;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;

import java.util.ArrayList;
import java.util.List;

public class DataSharedPrefPersistence implements IDataPersistence {

    /**
     * Log tag taken from the runtime class, so it reads "DataSharedPrefPersistence" unless a
     * subclass is used.
     */
    private String TAG = getClass().getSimpleName();

    //  Properties
    private Context mContext;

    //  Aldenor shared preference file (contains tours, asset, application, etc)
    private String mySharedPrefFile = "sharedPref.db";

    // Pre-defined shared preferences keys
    private static String PREFS_SERVER_URI = "server_uris";
    /**
     * Holds the raw application id string, not JSON, as written by saveApplicationID.
     */
    private static String PREFS_APPLICATION_ID = "application_id";
    /**
     * These fixed names share the file with keys that are tour ids, application ids and source
     * URIs, so an id equal to one of these names would overwrite that entry.
     */
    private static String PREFS_TOURSET = "tourset";
    /**
     * Zones, beacons and triggers are kept as opaque strings; getTriggeringConfig succeeds only
     * when all three keys are present.
     */
    private static String PREFS_ZONES = "ble_triggering_zones";
    private static String PREFS_BEACONS = "ble_triggering_beacons";
    private static String PREFS_TRIGGERS = "ble_triggering_triggers";
    private static String PREFS_VERSION_ID = "version_id";


    //  ------------------------------------------------------------------------------------
    //
    //  PUBLIC_METHODS
    //
    //  ------------------------------------------------------------------------------------

    // ----------------------------------------
    //  Class constructors
    // ----------------------------------------

    public DataSharedPrefPersistence(Context context) {
        // The context is kept and used on every call to open the preferences file; no preferences
        // object or parsed value is cached here.
        mContext = context;
    }


    // ----------------------------------------
    //  Getters
    // ----------------------------------------

    @Override
    public String[] getServerURIs() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        String jsonServerURIs = sharedPreferences.getString(PREFS_SERVER_URI, null);
        // With no saved entry the default null reaches Gson, which returns null, so callers get
        // null rather than an empty array.
        return new Gson().fromJson(jsonServerURIs,String[].class);
    }

    @Override
    public String getApplicationId() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        // Returns null when saveApplicationID has never been called.
        return sharedPreferences.getString(PREFS_APPLICATION_ID, null);
    }

    @Override
    public void getApplicationById(String appID, PersistenceHandler persistenceHandler) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        // A missing application id reads as "", which Gson parses to null, and that null is still
        // delivered through onSuccessLoadApplication rather than onFailure.
        String jsonApplication = sharedPreferences.getString(appID, "");
        Application app = new Gson().fromJson(jsonApplication, Application.class);
        persistenceHandler.onSuccessLoadApplication(app);
    }

    @Override
    public void getTourSet(PersistenceHandler persistenceHandler) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        String jsonTourset = sharedPreferences.getString(PREFS_TOURSET, "");
        // As in getApplicationById, a missing tour set becomes "" and then null, which is passed
        // to onSuccessLoadTourSet.
        TourSet tourset = new Gson().fromJson(jsonTourset, TourSet.class);
        persistenceHandler.onSuccessLoadTourSet(tourset);
    }

    @Override
    public boolean isTourSetSaved() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        // The literal "null" is the default for a missing key; Gson also serialises a null TourSet
        // as the text "null", so saving null makes this report false too.
        String tourset = sharedPreferences.getString(PREFS_TOURSET, "null");
        if (tourset.equals("null")) {
            return false;
        } else{
            return true;
        }
    }

    @Override
    public void saveTourSet(final TourSet tourSet, final PersistenceHandler persistenceHandler)  {

        // No handler callback is made here; the JSON is queued with apply() and the method
        // returns.
        Log.d(TAG, "saveTourSet");
        // Convert object instance to JSON string
        String jsonTourSet = new Gson().toJson(tourSet);

        // Save the tour set JSON string
        mContext.getSharedPreferences(mySharedPrefFile, 0).edit().putString(PREFS_TOURSET, jsonTourSet).apply();
    }

    // ----------------------------------------
    //  TOURS
    // ----------------------------------------

    @Override
    public void getTourById(String tourID, PersistenceHandler persistenceHandler) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        String jsonTour = sharedPreferences.getString(tourID, "");
        Tour tour = new Gson().fromJson(jsonTour, Tour.class);
        // A missing tour id reads as "", Gson parses that to null, and the caller then gets
        // onFailure with a null throwable.
        if (tour != null) {
            persistenceHandler.onSuccessLoadTour(tour);
        } else {
            persistenceHandler.onFailure(null);
        }
    }

    @Override
    public void getTours(List<TourRef> listTourRef, PersistenceHandler persistenceHandler) {
        // Tours to return
        List<Tour> releaseTourSaved = new ArrayList<>();

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        // Tours load in list order, and the first id with no saved tour triggers one
        // onFailure(null) and returns, so onSuccessLoadTours never gets a partial list. An empty
        // listTourRef reaches onSuccessLoadTours with an empty list.
        for (TourRef tourRef : listTourRef) {
            String jsonTour = sharedPreferences.getString(tourRef.getId(), "");
            Tour tour = new Gson().fromJson(jsonTour, Tour.class);
            if (tour != null)
                releaseTourSaved.add(tour);
            else {
                persistenceHandler.onFailure(null);
                return;
            }
        }

        persistenceHandler.onSuccessLoadTours(releaseTourSaved);
    }

    @Override
    public void getTriggeringConfig(PersistenceHandler persistenceHandler) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        String zones = sharedPreferences.getString(PREFS_ZONES, null);
        String beacons = sharedPreferences.getString(PREFS_BEACONS, null);
        String triggers = sharedPreferences.getString(PREFS_TRIGGERS, null);
        // All three strings must be present; for example, zones and beacons saved but triggers
        // absent gives onFailure with "TRIGGERING CONFIG NOT FOUND".
        if (zones != null && beacons != null && triggers != null) {
            Log.d(TAG, "Success loading triggering config from shared preferences");
            persistenceHandler.onSuccessLoadTriggeringConfig(zones, beacons, triggers);
        } else persistenceHandler.onFailure(new Throwable("TRIGGERING CONFIG NOT FOUND"));
    }

    @Override
    public void saveTriggeringConfig(String zones, String beacons, String triggers) {
        // One editor holds all three puts, so a single apply() writes them together.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_ZONES, zones);
        editor.putString(PREFS_BEACONS, beacons);
        editor.putString(PREFS_TRIGGERS, triggers);
        editor.apply();

    }

    @Override
    public void saveTour(Tour tour, PersistenceHandler persistenceHandler)  {
        Log.d(TAG, "save tour : " + tour.getId());
        // Only java.lang.Error is caught here; exceptions thrown by Gson or the preferences call
        // propagate to the caller.
        try {
            // Convert object instance to JSON string
            String jsonTour = new Gson().toJson(tour);
            // Save the tour JSON string under the tour id
            mContext.getSharedPreferences(mySharedPrefFile, 0).edit().putString(tour.getId(), jsonTour).apply();
            // The success callback is skipped when no handler is passed, so a successful save does
            // not need one.
            if (persistenceHandler != null) persistenceHandler.onSuccessSaveTour(tour);
        }catch(Error e){
            persistenceHandler.onFailure(e);
        }

    }

    @Override
    public boolean isTourSaved(String tourID) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        // Uses the same "null" default check as isTourSetSaved and logs the id and the result.
        String tour = sharedPreferences.getString(tourID, "null");
        Log.d(TAG, "isTourSaved " + tourID + " ?");
        if (tour.equals("null")) {
            Log.d(TAG, "false");
            return false;
        } else{
            Log.d(TAG, "true");
            return true;
        }
    }

    // ----------------------------------------
    //  Source
    // ----------------------------------------

    @Override
    public void getSourceByUri(String uri, PersistenceHandler persistenceHandler) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        String jsonSource = sharedPreferences.getString(uri, "");
        // GsonBuilder().create() with no options gives a default Gson, as new Gson() does; a
        // missing URI again yields null, which is passed to onSuccessLoadSource.
        SourceDB source = new GsonBuilder().create().fromJson(jsonSource, SourceDB.class);
        persistenceHandler.onSuccessLoadSource(source);
    }

    @Override
    public void getSourcesByUris(PersistenceHandler persistenceHandler, List<String> listSourceUri) {

    }

    @Override
    public void getSourcesByUris(PersistenceHandler persistenceHandler, String... sourceUri) {

    }

    @Override
    public void saveServerURIs(String[] serverURIs) {
        // Serialises the array as a JSON array string, the format getServerURIs parses back.
        String serverURIJson = new Gson().toJson(serverURIs);
        Log.d(TAG, "saveServerURI : " + serverURIJson);
        // Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same file the readers
        // use.
        mContext.getSharedPreferences(mySharedPrefFile, 0).edit().putString(PREFS_SERVER_URI, serverURIJson).apply();
    }

    @Override
    public void saveApplicationID(String appID) {
        Log.d(TAG, "saveApplicationID : " + appID);
        mContext.getSharedPreferences(mySharedPrefFile, 0).edit().putString(PREFS_APPLICATION_ID, appID).apply();
    }

    @Override
    public void saveApplication(Application app, PersistenceHandler persistenceHandler)  {
        // The application is keyed by app.getId(), the key getApplicationById and
        // isApplicationSaved look up; no callback is made.
        Log.d(TAG, "saveApplication");
        // Convert object instance to JSON string
        String jsonApplication = new Gson().toJson(app);
        // Save the application JSON string under the application id
        mContext.getSharedPreferences(mySharedPrefFile, 0).edit().putString(app.getId(), jsonApplication).apply();
    }

    @Override
    public void saveSource(SourceDB source, PersistenceHandler persistenceHandler) {

        // The source is keyed by its URI, matching getSourceByUri and isSourceSaved.
        Log.d(TAG, "save asset : " + source.getUri());
        // Convert object instance to JSON string
        String jsonSource = new Gson().toJson(source);
        mContext.getSharedPreferences(mySharedPrefFile, 0).edit().putString(source.getUri(), jsonSource).apply();
    }

    @Override
    public boolean isApplicationSaved(String appID) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        String app = sharedPreferences.getString(appID, "null");
        if (app.equals("null")) {
            return false;
        } else{
            return true;
        }
    }

    @Override
    public boolean areSourcesSaved(Asset asset) {
        return false;
    }

    @Override
    public boolean isSourceSaved(String sourceURI) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        String source = sharedPreferences.getString(sourceURI, "null");
        if (source.equals("null")) {
            return false;
        } else{
            return true;
        }
    }

    @Override
    public void saveTourLastModified(String tourId, String lastModified) {
        Log.d(TAG, "saveTourLastModified : " + tourId);
        // The timestamp is stored under the tour id plus a suffix; for example, tour "t12" uses
        // key "t12_last_modified", so it does not replace the tour JSON kept under "t12".
        mContext.getSharedPreferences(mySharedPrefFile, 0).edit().putString(tourId + "_last_modified", lastModified).apply();
    }

    @Override
    public String getTourLastModified(String tourId) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mySharedPrefFile, Context.MODE_PRIVATE);
        // Returns "" when no timestamp has been saved for the tour.
        return sharedPreferences.getString(tourId + "_last_modified", "");
    }
}
