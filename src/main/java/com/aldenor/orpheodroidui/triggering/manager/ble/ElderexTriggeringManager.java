/*
 * Turns position updates from an indoor-location SDK into enter and leave triggers for tour stops.
 * The constructor configures the SDK from theme properties with resource fallbacks, registers this
 * object as its delegate and starts it. initTriggers maps stops that carry a poi_zone_id property
 * to stored BleSDKTrigger records. Each position update is reduced to the zone nearest the closest
 * beacon, and a change of that zone fires a leave trigger for the old zone before an enter trigger
 * for the new one. Every trigger passes the triggering service's shouldTrigger gate, entries are
 * also logged to Firebase Analytics, and onDestroy detaches the delegate.
 */
package com.aldenor.orpheodroidui.triggering.manager.ble;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.blesdk.BleScan;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.trigger.BleSDKTrigger;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.elderex.beacon.ScanningStrategy;
import com.elderex.indoorlocation.ILBeacon;
import com.elderex.indoorlocation.ElderexIndoorLocationDelegate;
import com.elderex.indoorlocation.ElderexIndoorLocationManager;
import com.elderex.indoorlocation.ElderexIndoorLocationSDK;
import com.elderex.indoorlocation.ElderexMap;
import com.elderex.indoorlocation.ElderexPositionUpdate;
import com.elderex.indoorlocation.ElderexResultListener;
import com.elderex.indoorlocation.ElderexStartCallback;
import com.elderex.indoorlocation.ElderexZone;

import java.util.ArrayList;
import java.util.List;

public class ElderexTriggeringManager extends BaseBleTriggeringManager implements ElderexIndoorLocationDelegate
{
    /**
     * Zone last entered, or null when none; init resets it, and onElderexPositionChanged compares
     * it by reference with each newly found zone.
     */
    private ElderexZone currentZone = null;
    /**
     * Name of the last zone whose enter trigger passed shouldTrigger; it is sent as the
     * previous-area analytics value and is not reset by init.
     */
    private String lastTriggeredZoneName = null;
    private ElderexIndoorLocationManager indoorLocationManager;
    /**
     * Null until initTriggers runs; while null, getTrigger only builds fresh triggers that have no
     * stop.
     */
    private List<BleSDKTrigger> sdkTriggers;

    public ElderexTriggeringManager(final Context context, TriggeringService triggeringService)
    {
        super(context, triggeringService);
        
        // Must precede startScan, which dereferences indoorLocationManager; initElderexSdk assigns
        // that field before any early return.
        initElderexSdk(context);

        startScan(context);
    }

    private void initElderexSdk(final Context context)
    {
        ElderexIndoorLocationSDK elderexSDK = ElderexIndoorLocationSDK.getSharedInstance(context.getApplicationContext());
        indoorLocationManager = elderexSDK.getIndoorLocationManager();
        // The delegate is registered before the namespace check, so callbacks arrive here even
        // when configuration is skipped below.
        indoorLocationManager.setIndoorLocationDelegate(this);

        String elderexNamespace = ThemeManager.getInstance().getPropertyString("ble_elderex_namespace");
        // A null or empty theme value falls back to the string resource.
        if(elderexNamespace == null || elderexNamespace.length() == 0)
        {
            elderexNamespace = getResources().getString(R.string.ble_elderex_namespace);
        }

        // When the resource is empty too, no thresholds, strategy or namespace are applied, yet
        // the constructor still calls startScan.
        if(elderexNamespace.isEmpty()) 
        {
            return;
        }

        // Each numeric setting below follows one pattern: the theme property wins, and the integer
        // resource is used only when the theme returns null, so a themed zero is kept.
        Integer elderexThresholdRssiCount = ThemeManager.getInstance().getProperty("ble_elderex_threshold_rssi_count");
        if (elderexThresholdRssiCount == null)
        {
            elderexThresholdRssiCount = getResources().getInteger(R.integer.ble_elderex_threshold_rssi_count);
        }

        Integer elderexThresholdDifference = ThemeManager.getInstance().getProperty("ble_elderex_threshold_rssi_difference");
        if (elderexThresholdDifference == null)
        {
            elderexThresholdDifference = getResources().getInteger(R.integer.ble_elderex_threshold_rssi_difference);
        }

        Integer elderexRssiThreshold = ThemeManager.getInstance().getProperty("ble_elderex_threshold_rssi");
        if (elderexRssiThreshold == null)
        {
            elderexRssiThreshold = getResources().getInteger(R.integer.ble_elderex_threshold_rssi);
        }

        Integer foregroundRangingScanPeriod = ThemeManager.getInstance().getProperty("ble_elderex_foreground_ranging_scan_period");
        if (foregroundRangingScanPeriod == null)
        {
            foregroundRangingScanPeriod = getResources().getInteger(R.integer.ble_elderex_foreground_ranging_scan_period);
        }

        Integer backgroundRangingScanPeriod = ThemeManager.getInstance().getProperty("ble_elderex_background_ranging_scan_period");
        if (backgroundRangingScanPeriod == null)
        {
            backgroundRangingScanPeriod = getResources().getInteger(R.integer.ble_elderex_background_ranging_scan_period);
        }

        Integer foregroundRangingBetweenScanPeriod = ThemeManager.getInstance().getProperty("ble_elderex_foreground_ranging_between_scan_period");
        if (foregroundRangingBetweenScanPeriod == null)
        {
            foregroundRangingBetweenScanPeriod = getResources().getInteger(R.integer.ble_elderex_foreground_ranging_between_scan_period);
        }

        Integer backgroundRangingBetweenScanPeriod = ThemeManager.getInstance().getProperty("ble_elderex_background_ranging_between_scan_period");
        if (backgroundRangingBetweenScanPeriod == null)
        {
            backgroundRangingBetweenScanPeriod = getResources().getInteger(R.integer.ble_elderex_background_ranging_between_scan_period);
        }

        // The RSSI count and difference go to the attractor settings; the plain RSSI threshold and
        // the four scan periods go into the scanning strategy.
        indoorLocationManager.setAttractorRssiDifferenceThreshold(elderexThresholdDifference);
        indoorLocationManager.setAttractorChecks(elderexThresholdRssiCount);
        indoorLocationManager.setModeOfOperation(2);
        indoorLocationManager.setBeaconScanningStrategy(new ScanningStrategy()
                                                       .setForegroundRangingScanPeriod(foregroundRangingScanPeriod)
                                                       .setForegroundRangingBetweenScanPeriod(foregroundRangingBetweenScanPeriod)
                                                       .setBackgroundRangingScanPeriod(backgroundRangingScanPeriod)
                                                       .setBackgroundRangingBetweenScanPeriod(backgroundRangingBetweenScanPeriod)
                                                       .setRssiThreshold(elderexRssiThreshold));

       // The namespace is applied last and asynchronously; both outcomes are only logged, so a
       // failure leaves the other settings in place.
       elderexSDK.setNamespace(elderexNamespace, new ElderexResultListener()
        {
            @Override
            public void success()
            {
                ElderexTriggeringManager.LOG.info("namespace loaded successfully");
            }

            @Override
            public void error(String s)
            {
                ElderexTriggeringManager.LOG.error("Elderex triggering: failed to set namespace: " + s);
            }
        });
    }

    @Override
    public void init(Tour tour)
    {
        super.init(tour);
        
        // With currentZone cleared, the first zone found after init fires only an enter trigger,
        // with no leave for a zone of the earlier tour.
        currentZone = null;
    }

    @Override
    protected void startScan(final Context context)
    {
        // The context is only checked for null here; starting uses the manager already stored in
        // the field.
        if (context == null)
        {
            return;
        }

        // The isStarted guard keeps repeated calls from starting the manager a second time.
        if (!indoorLocationManager.isStarted())
        {
            indoorLocationManager.start(new ElderexStartCallback()
            {
                @Override
                public void onSuccess()
                {
                    ElderexTriggeringManager.LOG.info("Elderex triggering: SDK started successfully");
                }

                @Override
                public void onFailure()
                {
                    ElderexTriggeringManager.LOG.error("Elderex triggering: SDK could not be started");
                }

                @Override
                public void onRestartedAfterContentAutoUpdated()
                {
                    ElderexTriggeringManager.LOG.info("Elderex triggering: SDK data updated");
                }
            });
        }
    }

    @Override
    protected void stopScan(final Context context)
    {
        if (context == null)
        {
            return;
        }

        // Stops the manager held by the shared SDK instance for the application context.
        ElderexIndoorLocationSDK elderexSDK = ElderexIndoorLocationSDK.getSharedInstance(context.getApplicationContext());
        elderexSDK.getIndoorLocationManager().stop();
    }

    @Override
    protected void initTriggers(Tour tour)
    {
        // Rebuilt on every call, so triggers from an earlier tour are dropped; the list stays
        // empty when the tour or its stop list is null.
        sdkTriggers = new ArrayList<>();

        if(tour != null && tour.getStopList() != null)
        {
            for(Stop stop : tour.getStopList())
            {
                if(stop.getPropertySet() != null && stop.getPropertySet().getList() != null)
                {
                    // -1 marks a keycode that is absent or could not be parsed.
                    int keycode = -1;
                    int keycodeBle = -1;
                    String zoneId = null;

                    for(Property property : stop.getPropertySet().getList())
                    {
                        // Each property is read in its own try block, so a value such as "12a" for
                        // keycode throws, is printed and leaves -1, while the remaining properties
                        // are still read.
                        try
                        {
                            if(property.getName().equals("keycode"))
                            {
                                keycode = Integer.parseInt(property.getProperty());
                            }
                            if(property.getName().equals("keycode_ble"))
                            {
                                keycodeBle = Integer.parseInt(property.getProperty());
                            }
                            if(property.getName().equals("poi_zone_id"))
                            {
                                // If a property repeats, its last value wins.
                                zoneId = property.getProperty();
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Stops without poi_zone_id produce no trigger, whatever keycodes they carry.
                    if(zoneId != null)
                    {
                        BleSDKTrigger bleSDKTrigger = new BleSDKTrigger();
                        bleSDKTrigger.zoneId = zoneId;
                        bleSDKTrigger.keycode = keycode;
                        bleSDKTrigger.keycodeBLE = keycodeBle;
                        bleSDKTrigger.stop = stop;
                        sdkTriggers.add(bleSDKTrigger);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Any pending Bluetooth check is cancelled before the context test, so this happens even
        // when the context is gone.
        cancelBluetoothCheck();

        final Context appContext = contextWeakReference.get();

        if (appContext == null)
        {
            return;
        }

        ElderexIndoorLocationSDK elderexSDK = ElderexIndoorLocationSDK.getSharedInstance(appContext);
        ElderexIndoorLocationManager elderexManager = elderexSDK.getIndoorLocationManager();
        // Only the delegate is cleared; the manager is not stopped here.
        elderexManager.setIndoorLocationDelegate(null);
    }

    // =============================================================================================
    // ElderexIndoorLocationDelegate
    // =============================================================================================
    @Override
    public void positionChanged(ElderexPositionUpdate elderexPositionUpdate)
    {
        // Only positionChanged drives triggering; the empty callbacks below ignore their events.
        onElderexPositionChanged(elderexPositionUpdate);
    }

    @Override
    public void closestBeaconChanged(ElderexPositionUpdate elderexPositionUpdate)
    {
    }
    @Override
    public void closestNavigablePointChanged(ElderexPositionUpdate elderexPositionUpdate)
    {
    }
    @Override
    public void closestZoneChanged(ElderexPositionUpdate elderexPositionUpdate)
    {
    }
    @Override
    public void movementChanged(boolean b)
    {
    }
    @Override
    public void zonesChanged(List<ElderexZone> list)
    {
    }

    @Override
    public void beaconsUpdated(List<ILBeacon> beacons)
    {
        LOG.debug("beaconsUpdated: " + beacons.size());

        // Every beacon batch schedules the base class's Bluetooth check again.
        scheduleBluetoothCheck();
    }

    @Override
    public void mapChanged(String s, int i)
    {
        LOG.debug("mapChanged()");
    }

    private void onElderexPositionChanged(ElderexPositionUpdate positionUpdate)
    {

        LOG.debug("onElderexPositionChanged()");

        // A null result, meaning no map or no closest beacon, makes a current zone count as left.
        ElderexZone zone = findClosestZone(indoorLocationManager, positionUpdate);

        // Zone not changed
        if(zone == currentZone)
        {
            LOG.debug("Closest zone hasn't changed: " + (currentZone != null? currentZone.getName(): "null"));
            return;
        }

        // The leave is fired before the enter, and currentZone is cleared even if shouldTrigger
        // rejects it. Moving from zone A to zone B fires LEAVING_AREA for A and then ENTERING_AREA
        // for B; moving from A to no zone fires only the leave.
        if(currentZone != null)
        {
            LOG.info("Leaving zone " + currentZone.getName());
            showDebugToast("EXIT " + currentZone.getName());
            // The zone name serves as both id and name, and getTrigger matches that id against the
            // stops' poi_zone_id values.
            trigger(getTrigger(BleScan.ACTION.LEAVING_AREA.toString(), currentZone.getName(), currentZone.getName()));
            currentZone = null;
        }

        if(zone != null)
        {
            currentZone = zone;
            LOG.info("Entering zone: " + currentZone.getName());
            showDebugToast("ENTER " + currentZone.getName());
            trigger(getTrigger(BleScan.ACTION.ENTERING_AREA.toString(), currentZone.getName(), currentZone.getName()));
        }
    }

    private ElderexZone findClosestZone(ElderexIndoorLocationManager manager, ElderexPositionUpdate positionUpdate)
    {
        // The map is re-read from the manager for the loop below.
        ElderexMap map = manager.getMap();
        if (map == null)
        {
            return null;
        }

        ILBeacon closestBeacon = positionUpdate.getClosestBeacon();
        if (positionUpdate.getClosestBeacon() == null)
        {
            return null;
        }

        // Linear scan for the zone at the strictly smallest distance from the closest beacon's
        // position, so ties keep the earlier zone: distances 3.0, 1.5, 1.5 pick the second zone,
        // and an empty zone list gives null.
        double lastDistance = Double.MAX_VALUE;
        ElderexZone closestZone = null;
        for (ElderexZone zone : manager.getMap().getZones())
        {
            if (positionUpdate.getClosestBeacon() != null)
            {
                double distance = zone.getDistanceToPoint(closestBeacon.getPosition());
                if (distance < lastDistance)
                {
                    lastDistance = distance;
                    closestZone = zone;
                }
            }
        }
        return closestZone;
    }

    private BleSDKTrigger getTrigger(String triggerAction, String triggerId, String triggerName)
    {
        // This default, with no stop or keycodes set, is returned when no stored trigger matches.
        BleSDKTrigger ret = new BleSDKTrigger();
        ret.triggerAction = triggerAction;
        ret.triggerId = triggerId;
        ret.triggerName = triggerName;
        if(sdkTriggers != null)
        {
            for(BleSDKTrigger sdkTrigger : sdkTriggers)
            {
                // The match ignores case, so zone "Hall" matches poi_zone_id "hall"; the first
                // match in stop order wins.
                if(sdkTrigger.zoneId != null && sdkTrigger.zoneId.equalsIgnoreCase(triggerId))
                {
                    // The stored list entry itself is returned with its action, id and name
                    // overwritten, so the entry keeps the last action set on it.
                    ret = sdkTrigger;
                    ret.triggerAction = triggerAction;
                    ret.triggerId = triggerId;
                    ret.triggerName = triggerName;
                    break;
                }
            }
        }
        return ret;
    }

    // =============================================================================================
    // Private methods
    // =============================================================================================
    /**
     * Triggers an event through the triggering service, logging an analytics event on area entry.
     *
     * @param trigger the trigger
     */
    private void trigger(BleSDKTrigger trigger)
    {
        // Rejected triggers change nothing here, not even lastTriggeredZoneName.
        if (!triggeringServiceReference.get().shouldTrigger(trigger))
        {
            ElderexTriggeringManager.LOG.debug("Event should not be triggered");
            return;
        }

        // Only the exact LEAVING_AREA string goes to exitTrigger; any other action, null included,
        // is handled as an entry.
        if(trigger.triggerAction != null && trigger.triggerAction.equals(BleScan.ACTION.LEAVING_AREA.toString()))
        {
            triggeringServiceReference.get().exitTrigger(trigger);
        }
        else
        {
            // The bundle carries the entered area's name and the previously entered one, which is
            // null on the first entry since the field starts null.
            Bundle params = new Bundle();

            params.putString(contextWeakReference.get().getResources().getString(R.string.analytics_parameter_area_title), trigger.triggerName);
            params.putString(contextWeakReference.get().getResources().getString(R.string.analytics_parameter_previous_area_title), lastTriggeredZoneName);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(contextWeakReference.get());
            firebaseAnalytics.logEvent(contextWeakReference.get().getResources().getString(R.string.analytics_event_enter_area), params);

            // Updated after the event is logged, so each event reports the zone entered before it.
            this.lastTriggeredZoneName = trigger.triggerName;
            triggeringServiceReference.get().trigger(trigger);
        }
    }

    private Resources getResources()
    {
        // Resources come from the context held by the base class's weak reference.
        return contextWeakReference.get().getResources();
    }
}
