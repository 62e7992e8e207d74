/*
 * Exercises Triggering, which turns successive rssi readings of a beacon into zone entry and exit
 * actions, using a single trigger for zone hall tied to beacon b1. Entry needs two readings
 * stronger than rssiIn -70, and exit needs two readings weaker than rssiOut -80. The BEACONS and
 * TRIGGERS strings are shared with BleScanTest.
 */
package com.aldenor.blesdk.triggering;

import com.aldenor.blesdk.BleScan;
import com.aldenor.blesdk.model.Beacon;
import com.aldenor.blesdk.model.Trigger;
import com.aldenor.blesdk.model.scan.ScanTrigger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TriggeringTest {

    public static final String BEACONS = "[{\"id\":\"b1\",\"uuid\":\"E2C56DB5-DFFB-48D2-B060-D0F5A71096E0\",\"major\":1,\"minor\":2}]";
    /**
     * A format string whose %s slot takes an optional extra trigger field, such as an idTours
     * list; any text put there must end with a comma.
     */
    public static final String TRIGGERS = "[{\"idZone\":\"hall\",\"nbMinBeaconConsiderInRange\":1,\"nbMinBeaconConsiderOutOfRange\":1,"
            + "\"triggerInAction\":\"ENTERING\",\"triggerOutAction\":\"LEAVING\",%s"
            + "\"configBeacons\":[{\"idBeacon\":\"b1\",\"rssiIn\":-70,\"rssiOut\":-80,\"rssiInCount\":2,\"rssiOutCount\":2}]}]";

    /** The beacon-to-triggers mapping as BleScanService.setData makes it from the API's JSON. */
    private Triggering triggering(String tours) {
        Gson gson = new Gson();
        List<Beacon> beacons = gson.fromJson(BEACONS, new TypeToken<List<Beacon>>() {}.getType());
        List<Trigger> triggers = gson.fromJson(String.format(TRIGGERS, tours), new TypeToken<List<Trigger>>() {}.getType());
        HashMap<String, List<ScanTrigger>> mapping = new HashMap<>();
        mapping.put("b1", List.of(new ScanTrigger(triggers.get(0), beacons)));
        return new Triggering(RuntimeEnvironment.getApplication(), mapping);
    }

    /**
     * Two strong readings, -60 then -65, give ENTERING_AREA only on the second. Once
     * setTriggersTriggeredForZoneId has recorded hall, a further strong reading gives nothing, and
     * -75, which lies between -80 and -70, changes nothing. Only the second weak reading, -95,
     * gives LEAVING_AREA.
     */
    @Test
    public void zoneIsEnteredAfterEnoughStrongScansAndLeftAfterEnoughWeakOnes() {
        Triggering triggering = triggering("");

        assertTrue("one strong scan is not enough", triggering.processBeacon("b1", -60, null).isEmpty());
        List<Triggering.TriggerAction> actions = triggering.processBeacon("b1", -65, null);
        assertEquals(BleScan.ACTION.ENTERING_AREA, actions.get(0).action);
        assertEquals("hall", actions.get(0).zoneId);

        triggering.setTriggersTriggeredForZoneId("hall");
        assertTrue("staying in the zone enters it once", triggering.processBeacon("b1", -60, null).isEmpty());
        assertTrue("between the thresholds nothing changes", triggering.processBeacon("b1", -75, null).isEmpty());
        assertTrue("one weak scan is not enough", triggering.processBeacon("b1", -90, null).isEmpty());
        assertEquals(BleScan.ACTION.LEAVING_AREA, triggering.processBeacon("b1", -95, null).get(0).action);

        // A beacon with no entry in the mapping gives null rather than an empty list.
        assertNull("a beacon of no trigger", triggering.processBeacon("b9", -50, null));
    }

    /**
     * With idTours limited to tour-a, two strong readings under tour-b, which would otherwise be
     * enough to enter, give nothing, while the same two readings under tour-a enter the zone; the
     * tour-a case starts from a newly built Triggering.
     */
    @Test
    public void triggerOfAnotherTourIsSkipped() {
        Triggering triggering = triggering("\"idTours\":[\"tour-a\"],");
        triggering.processBeacon("b1", -60, "tour-b");
        assertTrue(triggering.processBeacon("b1", -60, "tour-b").isEmpty());

        triggering = triggering("\"idTours\":[\"tour-a\"],");
        triggering.processBeacon("b1", -60, "tour-a");
        assertEquals(BleScan.ACTION.ENTERING_AREA, triggering.processBeacon("b1", -60, "tour-a").get(0).action);
    }
}
