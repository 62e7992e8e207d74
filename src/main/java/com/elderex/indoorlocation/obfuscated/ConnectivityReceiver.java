package com.elderex.indoorlocation.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receiver to monitor connection status change
 *
 * Whenever there is a change in connection the listener is notified
 * with the current connection status.
 */
public class ConnectivityReceiver extends BroadcastReceiver
{


    /** CLASS LISTENER INTERFACE */
    public interface ConnectivityListener
    {
        public void onConnectivityChanged(boolean connected);
    }
    private ConnectivityListener connectivityListener;

    public ConnectivityReceiver(ConnectivityListener connectivityListener)
    {
        this.connectivityListener = connectivityListener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // The listener is called on every broadcast, even when the status has not changed since
        // the last one.
        this.connectivityListener.onConnectivityChanged(getConnectivityStatus(context));
    }

    /**
     * Helper method for connection detection
     */
    private boolean getConnectivityStatus(Context context)
    {


        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected, so a null NetworkInfo is never dereferenced.
        boolean connected = activeNetwork != null &&
                activeNetwork.isConnected();

        return connected;
    }

}
