/*
 * Sends logs to their server with Volley, either one at a time on demand or as a round that
 * empties the vault. A round reads all stored logs, wraps each in an UploadLogTask kept in a
 * shared static list, and runs only the head; each result removes the head and starts the next, so
 * uploads go strictly one after another. Results are posted to the main thread, so the list is
 * only changed there. A lost network ends the round with the remaining logs kept, while any other
 * failure drops that log and reports it as problematic.
 */
package com.elderex.log;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class Postman {
    public static final String TAG = Postman.class.getCanonicalName();
    /**
     * Callers branch on these exact messages with equals, so they act as error codes.
     */
    static final String ERROR_NO_NETWORK_CONNECTION = "No network connection. Task cancelled and to be rescheduled.";
    static final String ERROR_NO_LOGS = "No logs to post";
    static final String ERROR_ALREADY_RUNNING = "Logs posting task is already running";
    static final String ERROR_NO_RESPONSE = "Invalid URL or host does not respond at this moment";
    static final String ERROR_BAD_RESPONSE = "Bad request";
    /**
     * Blocks overlapping rounds; set when a round starts and cleared only when it ends with no
     * logs, with all logs done, or on lost network.
     */
    private static boolean postingInProgress = false;
    private static RequestQueue postQueue;
    /**
     * Tasks of the current round in order; the head is always the upload in flight.
     */
    private static ArrayList<UploadLogTask> uploadLogTaskList = new ArrayList<>();

    /**
     * Runs outside any round and outside the list, so it ignores postingInProgress and reports
     * only to its own listener.
     */
    static synchronized void postLog(Context context, LogItem logItem, PostLogResultListener listener) {
        new UploadLogTask(context, logItem, listener).execute();
    }

    /**
     * A call while a round is running reports ERROR_ALREADY_RUNNING at once instead of starting
     * another.
     */
    static synchronized void postLogs(final Context context, final PostAllLogsEventListener postAllLogsEventListener) {
        if (!postingInProgress) {
            postingInProgress = true;
            LogsVault.LogItemsListener postLogItemsDeliverer = new LogsVault.LogItemsListener() {
                @Override
                public void logItemsReceived(final List<LogItem> logItems) {

                    // An empty vault is reported as ERROR_NO_LOGS, which LogsService takes as its
                    // signal to shut down.
                    if (logItems == null || logItems.size() == 0) {
                        postAllLogsEventListener.error(new Error(ERROR_NO_LOGS));
                        postingInProgress = false;
                    } else {
                        Log.i(TAG, "Starting processing " + logItems.size() + " logs ...");
                        for (LogItem l : logItems) {
                            // Every task is created up front but executed only on reaching the
                            // head, and each is executed once.
                            uploadLogTaskList.add(new UploadLogTask(context, l, new PostLogResultListener() {
                                @Override
                                public void success(final LogItem log) {

                                    removeLog(log);

                                    processLogs();
                                }

                                // Ends the round when no tasks remain, e.g. with three logs the
                                // third result empties the list and triggers success().
                                private void processLogs() {
                                    if (uploadLogTaskList.size() > 0) {
                                        postNextLog();
                                    } else if (uploadLogTaskList.size() == 0) {
                                        postAllLogsEventListener.success();
                                        postingInProgress = false;
                                    }
                                }

                                // Queues the vault delete from a short-lived thread and drops the
                                // head task, which is the one that just finished because only the
                                // head ever runs.
                                private void removeLog(final LogItem log) {
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bundle b = new Bundle();
                                            b.putParcelable(LogsVault.ARGUMENT_LOG_ITEM_OBJECT, log);
                                            LogsVault.performAction(context, LogsVault.ACTION_DELETE_LOG, b);
                                        }
                                    });
                                    thread.start();
                                    uploadLogTaskList.remove(0);
                                }

                                @Override
                                public void error(LogItem log, Error error) {
                                    // Lost network abandons the rest of the round but deletes
                                    // nothing, so the unsent logs stay in the vault for the next
                                    // round.
                                    if (error.getMessage().equals(ERROR_NO_NETWORK_CONNECTION)) {
                                        uploadLogTaskList.clear();
                                        postAllLogsEventListener.error(new Error(ERROR_NO_NETWORK_CONNECTION));
                                        postingInProgress = false;
                                    } else {
                                        // Any other error, including content that is not valid
                                        // JSON, deletes the log and moves on, so one bad log
                                        // cannot hold up the round.
                                        removeLog(log);
                                        postAllLogsEventListener.onProblematicLog(log, error);
                                        processLogs();
                                    }
                                }
                            }));
                        }
                        postNextLog();
                    }
                }

                // Only the head is started, so at most one upload of the round is pending.
                private void postNextLog() {
                    if (uploadLogTaskList.size() > 0) {
                        uploadLogTaskList.get(0).execute();
                    }
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int i) {

                }
            };
            Bundle bundle = new Bundle();
            // The deliverer reaches LogsVault inside the bundle without being parceled;
            // logItemsReceived then runs on the main thread.
            bundle.putParcelable(LogsVault.ARGUMENT_LOGS_DELIVERER, postLogItemsDeliverer);
            LogsVault.performAction(context, LogsVault.ACTION_GET_LOGS, bundle);
        } else {
            postAllLogsEventListener.error(new Error(ERROR_ALREADY_RUNNING));
        }

    }

    interface PostLogResultListener {
        void success(LogItem logItem);

        void error(LogItem logItem, Error error);
    }

    interface PostAllLogsEventListener {
        void success();

        void onProblematicLog(LogItem logItem, Error error);

        void error(Error error);
    }

    /**
     * Builds and enqueues one Volley POST whose body is the log's content parsed as JSON; the
     * background thread only enqueues the request, and each outcome is forwarded to the main
     * thread.
     */
    private static class UploadLogTask extends AsyncTask<LogItem, Void, Void> {
        private final Context context;
        private final LogItem log;
        private final PostLogResultListener postLogResultListener;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public UploadLogTask(Context context, LogItem log, PostLogResultListener postLogResultListener) {
            this.context = context;
            this.log = log;
            this.postLogResultListener = postLogResultListener;
        }

        @Override
        protected Void doInBackground(LogItem... params) {
            listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            postLogResultListener.success(log);
                        }
                    });
                }
            };

            errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            error.printStackTrace();
                            // An unreachable network becomes ERROR_NO_NETWORK_CONNECTION, which
                            // ends a round; no HTTP reply at all becomes ERROR_NO_RESPONSE with
                            // the cause text; a reply with an error status becomes
                            // ERROR_BAD_RESPONSE, e.g. status 400 gives a cause starting "Error
                            // code: 400. ".
                            if (error.getCause() != null && "Network is unreachable".equals(error.getCause().getMessage())) {
                                postLogResultListener.error(log, new Error(ERROR_NO_NETWORK_CONNECTION));
                            } else if (error.networkResponse == null) {
                                String errorCauseMessage = error.getCause() != null ? error.getCause().getMessage() : "Network response is null";
                                postLogResultListener.error(
                                        log,
                                        new Error(
                                                ERROR_NO_RESPONSE,
                                                new Throwable(errorCauseMessage)
                                        )
                                );
                            } else {
                                postLogResultListener.error(
                                        log,
                                        new Error(
                                                ERROR_BAD_RESPONSE,
                                                new Throwable(
                                                        "Error code: " +
                                                                error.networkResponse.statusCode +
                                                                ". " +
                                                                error.getMessage()
                                                )
                                        ));
                            }
                        }
                    });
                }
            };

            JSONObject jsonObjectFromLog;
            try {
                // The content must itself be a JSON object; otherwise nothing is sent and the
                // failure is reported as ERROR_BAD_RESPONSE, which a round treats as a problematic
                // log.
                jsonObjectFromLog = new JSONObject(log.getContent());
            } catch (final JSONException e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        postLogResultListener.error(log, new Error(ERROR_BAD_RESPONSE, e));
                    }
                });
                return null;
            }


            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, postUrl(context, log.getUrl()), jsonObjectFromLog, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };

            request.setShouldCache(true);
            getPostQueue(context).add(request);
            return null;
        }

        /** The log's URL, on the server that the "server_url" setting of the service's preferences names when it is set */
        private static String postUrl(Context c, String url) {
            String serverUrl = c.getSharedPreferences(LogsService.PREF_FILE_NAME, Context.MODE_PRIVATE).getString("server_url", null);
            return serverUrl == null ? url : url.replaceFirst("^https?://[^/]+", serverUrl);
        }

        /**
         * One static queue serves all tasks; it is created from the context of the first task that
         * needs it.
         */
        private RequestQueue getPostQueue(Context c) {
            if (postQueue == null) {
                postQueue = Volley.newRequestQueue(c);
            }
            return postQueue;
        }
    }
}
