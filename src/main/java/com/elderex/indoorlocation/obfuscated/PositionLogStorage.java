/*
 * Persists batches of position history as JSON files in a private directory, one file per batch,
 * named by the batch timestamp. saveNewLog starts a batch, appendPosition adds a position to the
 * newest batch by rewriting its file, and loadAllBatches parses every file. The newest batch is
 * found by parsing timestamps with the shared DATE_FORMAT set to UTC. Only appendPosition is
 * synchronized.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.logger.PositionLogBatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionLogStorage
{
    private static String TAG = "com.elderex.indoorlocation.obfuscated.O";


    static void saveNewLog(Context context, PositionLogBatch log)
    {

        // Every stored batch is read and parsed just to check for a duplicate timestamp.
        List<PositionLogBatch> logs = PositionLogStorage.loadAllBatches(context);

        for (PositionLogBatch l : logs)
        {
            if (l.timestamp.equals(log.timestamp))
            {
                Log.e(TAG, "Log of this timestamp already exists!");
                // When a batch with the same timestamp exists, it is left untouched and the new
                // one is dropped.
                return;
            }
        }

        try
        {
            // LoganSquare serializes to a string, which is reparsed into a JSONObject for
            // writeJsonToFile; the write's boolean result is ignored.
            JSONObject json = new JSONObject(LoganSquare.serialize(log));
            FileStorage.writeJsonToFile(context, json, log.timestamp + ".json", "elderex_indoor_location_position_history_logs");

        }
        catch (JSONException | IOException e)
        {
            e.printStackTrace();
        }
    }

    static synchronized boolean appendPosition(Context context, PositionLogBatch.SinglePosition position)
    {
        PositionLogBatch lastLog = loadLatestBatch(context);

        if (lastLog == null)
        {
            // No readable stored batch means the caller must create one first.
            return false;
        }

        // Refusing once a batch holds more than 1000 positions makes the caller start a new batch;
        // a batch that holds exactly 1000 still accepts one more, reaching 1001.
        if (lastLog.position_history.size() > 1000)
        {
            return false;
        }

        try
        {
            // DATE_FORMAT is a shared static formatter, so its time zone is forced to UTC before
            // each parse.
            PositionLogBatch.DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The offset is the milliseconds elapsed since the batch timestamp; for example, a
            // position logged 90 seconds after the batch began gets 90000.
            position.setOffset(new Date().getTime() - PositionLogBatch.DATE_FORMAT.parse(lastLog.timestamp).getTime());

            lastLog.addPositionToHistory(position);
            // The old file is deleted first, and writeStringToFile reports nothing, so true is
            // returned even if the rewrite fails.
            FileStorage.deleteFile(context, lastLog.timestamp + ".json", "elderex_indoor_location_position_history_logs");
            FileStorage.writeStringToFile(context, LoganSquare.serialize(lastLog), lastLog.timestamp + ".json", "elderex_indoor_location_position_history_logs");

            return true;
        }
        catch (IOException e)
        {
            Log.e(TAG, "Could not save log item to file!");
            e.printStackTrace();
        }
        catch (ParseException e)
        {
            Log.e(TAG, "Could not parse last log timestamp!");
            e.printStackTrace();
        }

        return false;

    }

    private static PositionLogBatch loadLatestBatch(Context context)
    {
        // Starting from 0 means unparsable timestamps are skipped; with no valid batch, the epoch
        // is formatted and looked up.
        long maxDate = 0;
        PositionLogBatch.DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<PositionLogBatch> logs = PositionLogStorage.loadAllBatches(context);
        for (PositionLogBatch l : logs)
        {
            try
            {
                long date = PositionLogBatch.DATE_FORMAT.parse(l.timestamp).getTime();
                if (date > maxDate)
                {
                    maxDate = date;
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            String latestDateString = PositionLogBatch.DATE_FORMAT.format(new Date(maxDate));
            // The newest batch is reopened by formatting maxDate back into a file name, which
            // matches only if the stored timestamp round-trips through DATE_FORMAT exactly.
            FileInputStream file = FileStorage.openFile(context, latestDateString + ".json", "elderex_indoor_location_position_history_logs");
            // An IOException from parsing is caught and the method returns null.
            return LoganSquare.parse(file, PositionLogBatch.class);

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }


        return null;
    }

    static ArrayList loadAllBatches(Context context)
    {
        ArrayList<PositionLogBatch> logs = new ArrayList<PositionLogBatch>();
        Collection<File> files = new ArrayList<File>(Arrays.asList(context.getDir("elderex_indoor_location_position_history_logs", Context.MODE_PRIVATE).getAbsoluteFile().listFiles()));
        Iterator iterator = files.iterator();

        while (iterator.hasNext())
        {
            File file = (File) iterator.next();
            // Only plain files ending in .json are parsed; other entries are ignored.
            if (!file.isDirectory() && file.getName().endsWith(".json"))
            {
                FileInputStream fileInputStream = FileStorage.openFile(context, file.getName(), "elderex_indoor_location_position_history_logs");
                try
                {
                    PositionLogBatch log = LoganSquare.parse(fileInputStream, PositionLogBatch.class);
                    if (log != null)
                    {
                        logs.add(log);
                    }
                    else
                    {
                        // A null parse result drops the file only from this local list, not from
                        // disk.
                        iterator.remove();
                    }
                }
                catch (IOException e)
                {
                    // A corrupt file is logged and skipped, so the remaining files still load.
                    Log.e(TAG, "log file" + file.getName() + " is corrupted");
                    e.printStackTrace();
                }

            }

        }
        return logs;
    }
}
