/*
 * Loads the stored application description and starts a map fetch for every map of every venue in
 * it, giving each fetch the same overlay flag and callback. It runs on a worker thread's handler.
 * When the file cannot be read or parsed, or holds no venue list, it posts itself back to that
 * handler and tries again one second later. Once the fetches are issued, it ends the worker.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.implementation.content.resource.Application;
import com.elderex.indoorlocation.implementation.content.resource.Map;
import com.elderex.indoorlocation.implementation.content.resource.Venue;

import java.io.IOException;

/**
 * Fetches every map of the stored application once the application is available
 */
final class ApplicationOverlayLoader implements Runnable
{
    private Context context;
    private String applicationPath;
    private boolean overlayRequested;
    private OverlayCallback callback;
    private WorkerThread worker;

    ApplicationOverlayLoader(Context context, String applicationPath, boolean overlayRequested, OverlayCallback callback, WorkerThread worker)
    {
        this.context = context;
        this.applicationPath = applicationPath;
        this.overlayRequested = overlayRequested;
        this.callback = callback;
        this.worker = worker;
    }

    @Override
    public final void run()
    {
        Application application;
        try
        {
            // The file name is derived from the application path and read from the shared storage
            // folder; an IOException falls through to the retry path below.
            application = LoganSquare.parse(FileStorage.openFile(context, MapDownloader.getApplicationFileName(applicationPath), "elderex_indoor_location"), Application.class);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            application = null;
        }
        if(application != null && application.u_venues != null)
        {
            for(Venue venue : application.u_venues)
            {
                if(venue.u_maps != null)
                {
                    for(Map map : venue.u_maps)
                    {
                        MapFetcher.fetchMap(context, overlayRequested, map.uuid, callback);
                    }
                }
            }

            // Each fetchMap call starts its own thread, so quitting here only ends this polling
            // loop.
            worker.quitSafely();
        }
        else
        {
            // application not available yet, retry later
            worker.task = this;
            worker.handler.postDelayed(worker.task, 1000);
        }
    }
}
