/*
 * Fetches TourML XML over HTTP with Volley and parses it with Simple XML into an Application, a
 * Tour or a TourSet. The result, or any network or parse error, goes to a TourMLApiHandler. All
 * instances share one static request queue with a disk cache, created and started by the first
 * constructor call. Each get method stores its handler in the instance field before queuing. A
 * second request on the same instance, made before the first one answers, therefore sends both
 * results to the newest handler.
 */
package com.aldenor.orpheodroidcontroller.download.tourml;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.TourSet;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Class with the methods usable by the application to renderer tours data
 */
class TourMLApi {

    /**
     * Static, so it is built once and shared by every TourMLApi for the life of the process.
     */
    private static RequestQueue requestQueue;
    private TourMLApiHandler handler;

    /**
     * Initial socket timeout in milliseconds, 50 seconds, applied by CustomHurlStack.
     */
    private static final int READ_XML_TIMEOUT = 50000;

    TourMLApi(Context context) {

        if (requestQueue == null) {
            // 1024 * 1024 * 4 gives a 4 MB response cache in the app's cache directory.
            DiskBasedCache diskBasedCache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024 * 4);
            BasicNetwork network = new BasicNetwork(new CustomHurlStack());
            requestQueue = new RequestQueue(diskBasedCache, network);
            requestQueue.start();
        }
    }

    void getApplication(String url, TourMLApiHandler application) {
        this.handler = application;
        // The method references bind to this instance, so the reply reaches whatever handler is
        // stored when it arrives.
        CustomStringRequest stringRequest = new CustomStringRequest(url, this::onApplicationXmlDownloaded, this::onRequestFailed);
        requestQueue.add(stringRequest);
    }

    void getTour(String url, TourMLApiHandler tour) {
        this.handler = tour;
        CustomStringRequest stringRequest = new CustomStringRequest(url, this::onTourDownloaded, this::onRequestFailed);
        requestQueue.add(stringRequest);
    }

    void getTourSet(String url, TourMLApiHandler toursSet) {
        this.handler = toursSet;
        CustomStringRequest stringRequest = new CustomStringRequest(url, this::onTourSetDownloaded, this::onRequestFailed);
        requestQueue.add(stringRequest);
    }

    private void onApplicationXmlDownloaded(String xml) {
        // The callbacks stop quietly when no handler is set.
        if (handler == null) {
            return;
        }
        try {
            Serializer serializer = new Persister();
            // With strict checking off, XML elements and attributes that have no matching field
            // are ignored instead of failing the read.
            Application application = serializer.read(Application.class, xml, false /* don't strict check */);
            handler.onGetApplication(application);
        } catch (Exception e) {
            e.printStackTrace();
            handler.onFailure(e);
        }
    }

    private void onTourSetDownloaded(String xml) {
        if (handler == null) {
            return;
        }
        try {
            Serializer serializer = new Persister();
            TourSet toursSet = serializer.read(TourSet.class, xml, false /* don't strict check */);
            handler.onGetTourSet(toursSet);
        } catch (Exception e) {
            e.printStackTrace();
            handler.onFailure(e);
        }
    }

    private void onTourDownloaded(String xml) {
        if (handler == null) {
            return;
        }
        try {
            Serializer serializer = new Persister();
            Tour tour = serializer.read(Tour.class, xml, false /* don't strict check */);
            handler.onGetTour(tour);
        } catch (Exception e) {
            e.printStackTrace();
            handler.onFailure(e);
        }
    }

    /**
     * Timeouts, connection errors and HTTP error statuses all arrive here as a VolleyError.
     */
    private void onRequestFailed(VolleyError error) {
        Log.e("TourMLApi", "onRequestFailed: ");
        error.printStackTrace();
        handler.onFailure(error);
    }

    private class CustomStringRequest extends StringRequest {

        CustomStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Always decode the body as UTF-8, whatever charset the headers announce
            return Response.success(
                    new String(response.data, StandardCharsets.UTF_8),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    private class CustomHurlStack extends HurlStack {

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
            // The longer timeout is set only on the first attempt. Replacing the policy on a retry
            // would reset its retry count to zero, so retries would never run out and backoff
            // would not grow.
            if (request.getRetryPolicy().getCurrentRetryCount() == 0) {
                request.setRetryPolicy(new DefaultRetryPolicy(READ_XML_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
            // HurlStack reads the timeout from the request's current retry policy, so the
            // replacement above takes effect for this attempt.
            return super.executeRequest(request, additionalHeaders);
        }
    }
}
