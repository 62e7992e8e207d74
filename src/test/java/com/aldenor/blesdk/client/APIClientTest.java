/*
 * Checks APIClient against a local HTTP server on a free port. A zones request gets a one-element
 * array, a beacons request gets status 500, and a battery post has its request body recorded and
 * gets an empty array. Each request's success and error callbacks write to the same reference, so
 * the asserts tell the outcomes apart by the type of the stored object.
 */
package com.aldenor.blesdk.client;

import com.aldenor.blesdk.model.BeaconBattery;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class APIClientTest {

    @Test
    public void siteDataIsFetchedBatteriesArePostedAndErrorsReported() throws Exception {
        AtomicReference<String> posted = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context path shows the URLs the client is expected to build: the base URL, followed
        // by projects/p1/sites/s1/ and then the resource name.
        server.createContext("/api/projects/p1/sites/s1/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/batteries")) {
                posted.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = (path.endsWith("/zones") ? "[{\"id\":\"hall\"}]" : "[]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.endsWith("/beacons") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        APIClient client = APIClient.getInstance(RuntimeEnvironment.getApplication());
        client.setApiBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        client.setProjectId("p1");
        client.setSiteId("s1");

        AtomicReference<Object> zones = new AtomicReference<>();
        client.getZones(zones::set, zones::set);
        AtomicReference<Object> beacons = new AtomicReference<>();
        client.getBeacons(beacons::set, beacons::set);
        BeaconBattery battery = new BeaconBattery();
        battery.setBeaconId("b1");
        battery.setBatteryLevel(80);
        AtomicReference<Object> answer = new AtomicReference<>();
        client.postBeaconBatteries(List.of(battery), answer::set, answer::set);
        // Volley delivers responses on the main looper, so each pass idles it. The loop stops once
        // all three answers are in, or after 500 passes of 10 ms, about five seconds.
        for (int i = 0; i < 500 && (zones.get() == null || beacons.get() == null || answer.get() == null); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        server.stop(0);

        assertEquals("hall", ((JSONArray) zones.get()).getJSONObject(0).getString("id"));
        assertEquals(500, ((VolleyError) beacons.get()).networkResponse.statusCode);
        assertTrue(answer.get() instanceof JSONArray);
        // The posted body must be exactly this JSON array, with these field names in this order.
        assertEquals("[{\"beaconId\":\"b1\",\"batteryLevel\":80}]", posted.get());
    }
}
