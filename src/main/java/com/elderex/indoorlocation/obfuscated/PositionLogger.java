/*
 * Records each position into the newest stored batch. When that batch is missing or full, it
 * starts a new batch and posts a repeating main-thread task that hands every stored batch to
 * LogsManager for upload and deletes its file. Nothing is recorded while the upload URL is null or
 * empty.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.logger.Logger;
import com.elderex.indoorlocation.logger.PositionLog;
import com.elderex.indoorlocation.logger.PositionLogBatch;
import com.elderex.log.LogItem;
import com.elderex.log.LogsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PositionLogger extends Logger
{
    final Handler handler;

    public static final String TAG = "com.elderex.indoorlocation.obfuscated.P";
    private Context context;
    private String uploadUrl;

    public PositionLogger(Context context, String uploadUrl)
    {
        this.context = context;
        this.uploadUrl = uploadUrl;
        // The handler is bound to the main looper, so the upload task runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void uploadPendingLogs()
    {
        List<PositionLogBatch> logs = PositionLogStorage.loadAllBatches(context);
        for (PositionLogBatch positionLogBatch : logs)
        {
            try
            {
                LogItem logItem = new LogItem(LoganSquare.serialize(positionLogBatch), this.uploadUrl);
                ArrayList<String> tags = new ArrayList<String>();
                tags.add(TAG);
                logItem.setTags(tags);
                // Each batch is queued with LogsManager under TAG and then its file is deleted; a
                // serialization failure keeps the file for the next pass.
                LogsManager.addLog(this.context, logItem);

                FileStorage.deleteFile(context, positionLogBatch.timestamp + ".json", "elderex_indoor_location_position_history_logs");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Removes every pending callback on this handler. Inside the posted task the repost comes
        // after this call, so one delayed run stays queued, while a call from elsewhere stops the
        // cycle.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void log(PositionLog parameter)
    {
        if(this.uploadUrl != null && !this.uploadUrl.equals(""))
        {


            // appendPosition returns false when no batch exists, the newest batch is full, or
            // parsing or writing fails.
            boolean appended = PositionLogStorage.appendPosition(context,
                    new PositionLogBatch.SinglePosition(parameter.lat, parameter.lon, parameter.origin, parameter.zones)
            );

            if (!appended)
            {
                // The task uploads at once and then reposts itself every 60000 ms.
                this.handler.post(new Runnable()
                {
                    public final void run()
                    {
                        uploadPendingLogs();
                        PositionLogger.this.handler.postDelayed(this, 60000);
                    }
                });

                // A new batch is saved and the append is retried; the result of the retry is
                // ignored.
                PositionLogStorage.saveNewLog(context,
                        new PositionLogBatch(parameter.app_namespace, parameter.user_uuid, parameter.map_uuid));

                PositionLogStorage.appendPosition(context,
                        new PositionLogBatch.SinglePosition(parameter.lat, parameter.lon, parameter.origin, parameter.zones));
            }
        }
    }
}
