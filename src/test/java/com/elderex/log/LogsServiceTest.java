/*
 * Checks that a log posted while a local HTTP server answers 500 is kept as one entry in the app's
 * elderex_logs directory. It then checks that a new LogsService started with
 * ACTION_RESTART_SERVICE sends that log once the server answers 200, which leaves the directory
 * empty. The server's handler thread shares status and received with the test, and the test drives
 * the Robolectric main looper by hand while it polls.
 */
package com.elderex.log;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A log that the server refuses is kept in the vault, across a restart of the service, until
 * the server takes it; then the vault is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsServiceTest {

    /**
     * The server's handler thread reads status and writes received, while the test thread writes
     * status and reads received, hence volatile and a copy-on-write list.
     */
    private volatile int status = 500;
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Test
    public void refusedLogIsKeptAcrossARestartUntilPosted() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logs", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only bodies sent while the server answers 200 are recorded, so a refused attempt
            // leaves received empty.
            if (status == 200) {
                received.add(body);
            }
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        Application context = RuntimeEnvironment.getApplication();
        File vault = context.getDir("elderex_logs", Context.MODE_PRIVATE);
        LogItem log = new LogItem("{\"position\":1}", "http://127.0.0.1:" + server.getAddress().getPort() + "/logs");

        Robolectric.buildService(LogsService.class, new Intent(LogsService.ACTION_POST_LOG).putExtra("logItem", log)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        awaitOnMainLooper(() -> vault.list().length == 1);
        assertEquals(1, vault.list().length);

        status = 200;
        // A second service built from scratch stands for the restart; only the directory on disk
        // carries the log over to it.
        Robolectric.buildService(LogsService.class, new Intent(LogsService.ACTION_RESTART_SERVICE)).create().startCommand(0, 1);
        awaitOnMainLooper(() -> vault.list().length == 0 && !received.isEmpty());
        server.stop(0);

        assertEquals(List.of("{\"position\":1}"), received);
        assertTrue(vault.list().length == 0);
    }

    /**
     * Polls up to 300 rounds of 10 ms, about 3 s, idling the main looper each round; on timeout it
     * returns quietly and the assertions after it fail.
     */
    private static void awaitOnMainLooper(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
