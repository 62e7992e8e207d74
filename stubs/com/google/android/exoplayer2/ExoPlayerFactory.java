// Stand-in for ExoPlayer 2.11 (not served by any registry): builds the MediaPlayer-backed SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // The context is ignored here, unlike ExoPlayer, which builds the player's renderers from
        // it.
        return new SimpleExoPlayer(trackSelector);
    }
}
