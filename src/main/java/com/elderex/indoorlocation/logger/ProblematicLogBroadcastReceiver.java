/*
 * Receives problematic-log broadcasts and re-adds a log through LogsManager only when it is tagged
 * by PositionLogger or RealTimeLogger, targets the batch upload URL that
 * ElderexIndoorLocationService also uses, and its content still parses as a PositionLogBatch.
 * Every other item is left alone.
 */
package com.elderex.indoorlocation.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.obfuscated.PositionLogger;
import com.elderex.log.LogItem;
import com.elderex.log.LogsManager;

public class ProblematicLogBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "com.elderex.indoorlocation.logger.ProblematicLogBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.elderex.log.LogsService.ACTION_PROBLEMATIC_LOG")) {
            LogItem logItem = intent.getParcelableExtra("log_item");
            // An item carrying either one of the two tags is enough to pass this check.
            if ((logItem.getTags().contains(PositionLogger.TAG)) || (logItem.getTags().contains(RealTimeLogger.TAG))) {
                if (logItem.getUrl().equals("https://manager.vendor.example/u_applications/il_log_multi")) {
                    String content = logItem.getContent();
                    // Re-queue the log only if its content still parses as a batch
                    try {
                        // Parsing serves only as a validity test. The result is discarded, and any
                        // exception, such as one from malformed JSON, sends the item to the catch
                        // branch.
                        PositionLogBatch.class.cast(LoganSquare.parse(content, PositionLogBatch.class));
                        LogsManager.addLog(context, logItem);
                    } catch (Exception e) {
                        // Unparsable content: the log is discarded
                        Log.e(TAG, "Problematic log item is actually corrupted. Discarding...");
                    }
                }
            }
        }
    }
}
