/*
 * File-backed store for logs that have not been posted yet, one JSON file per log in an
 * app-private directory. Every operation goes through performAction, which queues an AsyncTask on
 * AsyncTask's serial executor, so adds, deletes and reads run one at a time in call order off the
 * main thread. Reads hand their result back on the main thread through a listener carried in the
 * argument bundle.
 */
package com.elderex.log;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import com.elderex.log.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class LogsVault {
    public static final String TAG = LogsVault.class.getCanonicalName();

    static final String ACTION_ADD_LOG = "action_add_log";
    static final String ACTION_DELETE_LOG = "action_delete_log";
    static final String ACTION_GET_LOGS = "action_get_logs";

    static final String ARGUMENT_LOGS_DELIVERER = "argument_logs_deliverer";
    static final String ARGUMENT_NEW_LOG_ITEM = "argument_new_log_item";
    static final String ARGUMENT_LOG_ITEM_OBJECT = "argument_log_item_object";
    private static final String LOG_DIRECTORY_NAME = "elderex_logs";


    /**
     * Passed in-process inside a Bundle, hence Parcelable; the implementations in this package
     * leave writeToParcel empty, so such a bundle must never be written to a parcel.
     */
    interface LogItemsListener extends Parcelable {
        void logItemsReceived(List<LogItem> logItems);
    }

    static synchronized void performAction(Context context, String action, Bundle argumentsBundle) {
        new HandleLogsVaultActionAsyncTask(context, action).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, argumentsBundle);
    }

    /**
     * Builds a LogItem from each .json file using its tags, content, url and id keys; a file that
     * fails to read or parse is deleted and left out, as is any non-json file, while
     * subdirectories are skipped. An empty directory yields an empty list.
     */
    private static List<LogItem> getLogs(Context context) {
        List<LogItem> logItemsList = new ArrayList<>();
        File[] files = context.getDir(LOG_DIRECTORY_NAME, Context.MODE_PRIVATE).getAbsoluteFile().listFiles();
        for (File file : files) {
            if (!file.isDirectory()) {
                if (file.getName().endsWith(".json")) {
                    InputStream inputStream;
                    String content = "";
                    try {
                        inputStream = FileUtil.getInputStreamFromFile(context, file.getName(), LOG_DIRECTORY_NAME);
                        content = FileUtil.inputStreamToString(inputStream);
                        JSONObject json = new JSONObject(content);
                        List<String> tags = new ArrayList<>();
                        for (int i = 0; i < json.getJSONArray("tags").length(); i++) {
                            tags.add(json.getJSONArray("tags").getString(i));
                        }
                        LogItem logItem = new LogItem(
                                json.getString("content"),
                                json.getString("url")
                        );
                        logItem.setId(json.getString("id"));
                        logItem.setTags(tags);
                        logItemsList.add(logItem);
                    } catch (IOException | JSONException e) {
                        Log.e(TAG, "Log file " + file.getName() + " corrupted. Deleting file.");
                        e.printStackTrace();
                        FileUtil.deleteFile(context, file.getName(), LOG_DIRECTORY_NAME);
                    }
                } else {
                    // There should not be any files different than *.json in the directory.
                    FileUtil.deleteFile(context, file.getName(), LOG_DIRECTORY_NAME);
                }
            }
        }
        return logItemsList;
    }

    private static class HandleLogsVaultActionAsyncTask extends AsyncTask<Bundle, Void, Void> {

        private Context context;
        private String action;

        HandleLogsVaultActionAsyncTask(Context context, String action) {
            this.context = context;
            this.action = action;
        }

        @Override
        protected Void doInBackground(Bundle... args) {

            Bundle arguments = args[0];

            switch (action) {
                case ACTION_GET_LOGS:
                    // Without a listener the read is skipped entirely.
                    final LogItemsListener logsDeliverer = arguments.getParcelable(LogsVault.ARGUMENT_LOGS_DELIVERER);
                    if (logsDeliverer != null) {
                        final List<LogItem> logs = LogsVault.getLogs(context);
                        // The listener runs on the main thread, so callers may touch main-thread
                        // state from it.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                logsDeliverer.logItemsReceived(logs);
                            }
                        });
                    }
                    break;
                case ACTION_ADD_LOG:
                    LogItem logItem = arguments.getParcelable(LogsVault.ARGUMENT_NEW_LOG_ITEM);
                    // The id doubles as the file name, e.g. an elapsed time of 123456 ms gives
                    // 123456.json, which delete later passes back to FileUtil.
                    logItem.setId(String.valueOf(SystemClock.elapsedRealtime()) + ".json");
                    // The file holds logItem.toString(); getLogs can read it back only if that
                    // text is a JSON object with the keys it expects.
                    FileUtil.writeDataStringStreamToFile(context, logItem.toString(), logItem.getId(), LOG_DIRECTORY_NAME);
                    break;
                case ACTION_DELETE_LOG:
                    LogItem logItemToDelete = arguments.getParcelable(LogsVault.ARGUMENT_LOG_ITEM_OBJECT);
                    // Relies on the id set when the log was stored or read back, since it names
                    // the file.
                    FileUtil.deleteFile(context, logItemToDelete.getId(), LOG_DIRECTORY_NAME);
                    break;
            }

            return null;
        }
    }
}
