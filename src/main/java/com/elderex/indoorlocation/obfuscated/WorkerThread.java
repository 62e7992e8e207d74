/*
 * HandlerThread with public slots for a Handler and a Runnable that other code assigns.
 */
package com.elderex.indoorlocation.obfuscated;

import android.os.Handler;
import android.os.HandlerThread;

public final class WorkerThread extends HandlerThread
{
    public Handler handler;
    public Runnable task;



    public WorkerThread(String name)
    {
        super(name);
    }



}
