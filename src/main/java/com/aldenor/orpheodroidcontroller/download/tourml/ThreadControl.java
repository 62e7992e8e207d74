package com.aldenor.orpheodroidcontroller.download.tourml;

/**
 * Pauses, resumes and cancels a download thread: the thread calls {@link #waitIfPaused()}
 * between two chunks and stops when {@link #isCancelled()}.
 */
public class ThreadControl {

    private boolean paused;
    private boolean cancelled;

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    public synchronized void waitIfPaused() throws InterruptedException {
        while (paused && !cancelled) {
            wait();
        }
    }
}
