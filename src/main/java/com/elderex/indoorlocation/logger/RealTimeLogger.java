/*
 * Turns each PositionLog into a batch of one position that carries the same namespace, user and
 * map. The batch is serialized to JSON and handed to LogsManager.post together with the fixed
 * endpoint and TAG. Each call builds and posts its own item, and nothing is kept between calls.
 */
package com.elderex.indoorlocation.logger;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.log.LogItem;
import com.elderex.log.LogsManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Logger that posts each position at once, as a one-position batch, instead of batching them.
 */
public class RealTimeLogger extends Logger {

    /**
     * The tag is the class's fully qualified name, attached to every item this logger posts.
     */
    public static final String TAG = "com.elderex.indoorlocation.logger.RealTimeLogger";
    private static final String URL = "https://manager.vendor.example/u_applications/il_log_multi";
    private final Context context;

    public RealTimeLogger(Context context) {
        this.context = context;
    }

    @Override
    public void log(PositionLog positionLog) {
        PositionLogBatch batch = new PositionLogBatch(positionLog.app_namespace, positionLog.user_uuid, positionLog.map_uuid);
        batch.addPositionToHistory(new PositionLogBatch.SinglePosition(positionLog.lat, positionLog.lon, positionLog.origin, positionLog.zones));
        try {
            LogItem logItem = new LogItem(LoganSquare.serialize(batch), URL);
            ArrayList<String> tags = new ArrayList<String>();
            tags.add(TAG);
            logItem.setTags(tags);
            LogsManager.post(context, logItem);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
