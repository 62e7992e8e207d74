package com.elderex.indoorlocation;

import android.content.Context;
import android.content.Intent;

import com.elderex.indoorlocation.implementation.service.ElderexIndoorLocationService;
import com.elderex.indoorlocation.obfuscated.MapDownloader;

/**
 * Entry point of the indoor location SDK: one shared instance per application, which binds the
 * indoor location service, follows the network to keep the venue content up to date, loads the
 * content of a namespace and gives access to the indoor location manager. The content server is
 * the "server_url" setting of the SDK's preferences when it is set.
 */
public final class ElderexIndoorLocationSDK {

    private static final String VERSION = "1.0.0";
    private static final int VERSION_CODE = 1;

    private static ElderexIndoorLocationSDK sharedInstance;

    private com.elderex.indoorlocation.implementation.ElderexIndoorLocationSDK sdk;

    private ElderexIndoorLocationSDK() {
    }

    public static synchronized ElderexIndoorLocationSDK getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new ElderexIndoorLocationSDK();
            Context appContext = context.getApplicationContext();
            sharedInstance.sdk = new com.elderex.indoorlocation.implementation.ElderexIndoorLocationSDK(appContext);
            String serverUrl = sharedInstance.sdk.preferences.getString("server_url", null);
            if (serverUrl != null) {
                MapDownloader.setBaseUrl(serverUrl);
            }
            appContext.bindService(new Intent(appContext, ElderexIndoorLocationService.class),
                    sharedInstance.sdk.serviceConnection, Context.BIND_AUTO_CREATE);
            sharedInstance.sdk.registerConnectivityReceiver();
        }
        return sharedInstance;
    }

    public ElderexIndoorLocationManager getIndoorLocationManager() {
        return sdk.manager;
    }

    /**
     * Selects the venue content to use and loads it: from the device when it was saved before
     * (checking the server for updates), else from the server.
     */
    public void setNamespace(String namespace, ElderexResultListener listener) {
        sdk.preferences.edit().putString("namespace", namespace).apply();
        sdk.resultListener = listener;
        sdk.loadData(false);
    }

    public static String getVersion() {
        return VERSION;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }
}
