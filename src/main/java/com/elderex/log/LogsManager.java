/*
 * Static entry points that control LogsService by sending it action intents through startService,
 * so callers never bind to it. Each call only queues an intent and the service does the work
 * later; addLog only stores a log in the vault.
 */
package com.elderex.log;

import android.content.Context;
import android.content.Intent;

public class LogsManager {

    public static void start(android.content.Context context, long intervalMinutes) {
        Intent intent = new Intent(context, LogsService.class);
        intent.setAction(LogsService.ACTION_START_SERVICE);
        intent.putExtra(LogsService.PREF_INTERVAL_MINUTES, intervalMinutes);
        context.startService(intent);
    }

    /**
     * Passing 0 keeps the service's stored interval, or 30 minutes when none is stored, since only
     * values above zero replace it.
     */
    public static void start(android.content.Context context) {
        start(context, 0);
    }

    public static void stop(android.content.Context context) {
        Intent intent = new Intent(context, LogsService.class);
        intent.setAction(LogsService.ACTION_STOP_SERVICE);
        context.startService(intent);
    }

    public static void addLog(android.content.Context context, LogItem logItem) {
        Intent intent = new Intent(context, LogsService.class);
        intent.setAction(LogsService.ACTION_ADD_LOG);
        intent.putExtra("logItem", logItem);
        context.startService(intent);
    }

    // Posts the log right away; it is stored in the vault if posting fails
    public static void post(android.content.Context context, LogItem logItem) {
        Intent intent = new Intent(context, LogsService.class);
        intent.setAction(LogsService.ACTION_POST_LOG);
        intent.putExtra("logItem", logItem);
        context.startService(intent);
    }

}
