// Stand-in for ExoPlayer 2.11 (not served by any registry): tells the player when the selection parameters change.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {

    private Runnable invalidationListener;

    public final void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    protected final void invalidate() {
        if (invalidationListener != null) invalidationListener.run();
    }
}
