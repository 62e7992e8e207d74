/*
 * Lets any object that has the Context methods for binding a service use the manager. bind and
 * unBind call back into it, and onIBeaconServiceConnect is called once the service connection is
 * made.
 */
package com.elderex.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface UBeaconConsumer {

    void onIBeaconServiceConnect();

    Context getApplicationContext();

    void unbindService(ServiceConnection serviceConnection);

    boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags);

}
