/*
 * Holds two separate pieces of static state, each set up by its own constructor: a Volley request
 * queue for GET api requests and a fuzzylite engine that turns an RSSI reading into a weight. The
 * Context constructor must run before sendRequest, which otherwise throws IllegalStateException.
 * The no-argument constructor parses an inline FIS definition and publishes the engine and its one
 * input and one output through public static fields. Each request carries api_version=4, an
 * optional namespace and a User-Agent header built from the app and Android versions.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fuzzylite.Engine;
import com.fuzzylite.imex.FisImporter;
import com.fuzzylite.variable.InputVariable;
import com.fuzzylite.variable.OutputVariable;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * @exclude Makes api requests through Volley and holds the fuzzy logic engine
 * used to weight RSSI values
 */
public final class FuzzyController {
    /**
     * Static, so the most recently passed context is the one buildUserAgentHeaders reads.
     */
    private static Context context;

    /**
     * Initializes the Volley request queue and stores the given context
     * @param context           The context with which Volley will be initialized
     */
    public FuzzyController(final Context context) {
        // initialize the volley request queue
        this.requestQueue = Volley.newRequestQueue(context, (HttpStack) new HurlStack(null, new RequestTracker.TrustedSocketFactory()));
        FuzzyController.context = context;
    }

    /**
     * Builds the map of headers to added to every request
     * including app version and Android version
     */
    public static HashMap buildUserAgentHeaders() {
        // Builds e.g. "Mobile SDK/<versionName> (Android; Android <release>)"; with no context, or
        // if the package lookup fails, the "/<versionName>" part is left out.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("Mobile SDK");

        if(context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                stringBuilder.append("/" + info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // ApplicationName not added to UserAgent
            }
        }

        stringBuilder.append(" (");
        stringBuilder.append("Android; ");
        stringBuilder.append("Android " + Build.VERSION.RELEASE);
        stringBuilder.append(")");

        final HashMap headers = new HashMap();
        headers.put("User-Agent", stringBuilder.toString());
        return headers;
    }

    /** Volley request queue */
    private static RequestQueue requestQueue;

    // FUZZYLITE

    public static Engine fuzzyEngine;
    /**
     * Both variables stay null until the no-argument constructor has run.
     */
    public static InputVariable inputVariable;
    public static OutputVariable outputVariable;

    public FuzzyController() {
        fuzzyEngine = new Engine();

        FisImporter fisImporter = new FisImporter();

        // Sugeno system with one input "rssi" over -100 to -50 and five Gaussian sets, each tied
        // by one rule to a constant weight of 0, 1, 4, 16 or 128; with weighted-average
        // defuzzification, a reading at a set's centre such as -55 is dominated by that set's
        // constant, while readings between centres blend neighbouring constants.
        String string = "[System]\n" +
                "Name='rssi_sugeno_exponential'\n" +
                "Type='sugeno'\n" +
                "Version=2.0\n" +
                "NumInputs=1\n" +
                "NumOutputs=1\n" +
                "NumRules=5\n" +
                "AndMethod='prod'\n" +
                "OrMethod='probor'\n" +
                "ImpMethod='prod'\n" +
                "AggMethod='sum'\n" +
                "DefuzzMethod='wtaver'\n" +
                "\n" +
                "[Input1]\n" +
                "Name='rssi'\n" +
                "Range=[-100 -50]\n" +
                "NumMFs=5\n" +
                "MF1='mf1':'gaussmf',[4.247 -95]\n" +
                "MF2='mf2':'gaussmf',[4.25 -86.0204081632653]\n" +
                "MF3='mf3':'gaussmf',[4.25 -75.7142857142857]\n" +
                "MF4='mf4':'gaussmf',[4.25 -67.2448979591837]\n" +
                "MF5='mf5':'gaussmf',[4.247 -55]\n" +
                "\n" +
                "[Output1]\n" +
                "Name='weight'\n" +
                "Range=[0 1]\n" +
                "NumMFs=5\n" +
                "MF1='mf1':'constant',[0]\n" +
                "MF2='mf2':'constant',[1]\n" +
                "MF3='mf3':'constant',[4]\n" +
                "MF4='mf4':'constant',[16]\n" +
                "MF5='mf5':'constant',[128]\n" +
                "\n" +
                " [Rules]\n" +
                "1, 1 (1) : 1\n" +
                "2, 2 (1) : 1\n" +
                "3, 3 (1) : 1\n" +
                "4, 4 (1) : 1\n" +
                "5, 5 (1) : 1 ";

        // Replaces the empty Engine created above with the parsed one.
        fuzzyEngine = fisImporter.fromString(string);
        inputVariable = fuzzyEngine.getInputVariable(0);
        outputVariable = fuzzyEngine.getOutputVariable(0);

        StringBuilder status = new StringBuilder();
        // isReady appends each configuration problem to status, and an engine that is not ready
        // aborts construction with those messages.
        if (!fuzzyEngine.isReady(status))
            throw new RuntimeException("Engine not ready. "
                    + "The following errors were encountered:\n" + status.toString());
    }

    public static final class UrlBuilder {
        private String url;

        public UrlBuilder(String baseUrl) {
            this.url = baseUrl;
        }

        public UrlBuilder addParam(String key, String value) {
            if (url.contains("?")) {
                url += "&" + URLEncoder.encode(key) + "=" + URLEncoder.encode(value);
            } else {
                url += "?" + URLEncoder.encode(key) + "=" + URLEncoder.encode(value);
            }
            return this;
        }

        @Override
        public String toString() {
            return url;
        }

    }

    /**
     * Sends an async request to the specified url with
     * the given callback functions
     * @param holder  The fields needed to make a request, including listeners
     */
    public void sendRequest(CallbackHolder holder) {
        // build url
        UrlBuilder builder = new UrlBuilder(holder.url)
                .addParam("api_version", "4");

        if (holder.namespace != null) {
            builder.addParam("namespace", holder.namespace);
        }

        final String url = builder.toString();

        // make request
        RequestTracker requestTracker = new RequestTracker();

        // Both listeners share one tracker, so whichever one Volley invokes completes it.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new SuccessListener(holder.callback, requestTracker),
                new ErrorListener(holder.callback, url, requestTracker)) {
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                // The header map is rebuilt each time Volley asks for it, so it always reflects
                // the current static context.
                return buildUserAgentHeaders();
            }
        };

        // Allows a 20-second initial timeout and up to two retries; Volley grows the timeout by
        // the multiplier on each retry, giving 20, 40 and 80 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1f));

        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        } else {
            requestQueue.add(request);
            // The tracker is started only after the request is queued.
            requestTracker.start();
        }
    }
}
