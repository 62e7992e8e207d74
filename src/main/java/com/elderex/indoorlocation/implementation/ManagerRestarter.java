/*
 * Restarts the manager from a worker thread. It reschedules itself on that thread's handler every
 * 1000 ms while the manager is still started. Once the manager has stopped, it reloads the
 * provider's current map by uuid, calls start() with the callback stored on the manager, and quits
 * the worker thread.
 */
package com.elderex.indoorlocation.implementation;

import com.elderex.indoorlocation.obfuscated.WorkerThread;

final class ManagerRestarter implements Runnable
{
    private ElderexIndoorLocationManager manager;

    private WorkerThread looperThread;

    ManagerRestarter(final ElderexIndoorLocationManager manager, final WorkerThread workerThread) {
        this.manager = manager;
        this.looperThread = workerThread;
    }

    @Override
    public final void run() {
        // wait until the manager has stopped, checking again every second
        if (this.manager.started) {
            // The task is stored on the worker thread and posted to its handler, so the next check
            // also runs on that thread.
            looperThread.task = this;
            looperThread.handler.postDelayed(looperThread.task, 1000L);
        }
        else {
            if (this.manager.positionProvider != null) {
                final ElderexPositionProvider positionProvider = this.manager.positionProvider;
                if (positionProvider.map != null) {
                    // The map is reloaded before start() so that positioning resumes on the
                    // refreshed map content under the same uuid.
                    positionProvider.reloadMap(positionProvider.map.getUuid());
                }
            }
            // Reusing the stored callback sends the restart's success report to whoever started
            // the manager last.
            this.manager.start(this.manager.startCallback);
            // Quitting the worker thread after restarting means each restarter finishes its job
            // once and its thread stops.
            this.looperThread.quitSafely();
        }
    }
}
