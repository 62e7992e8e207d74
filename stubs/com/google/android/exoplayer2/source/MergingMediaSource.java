// Stand-in for ExoPlayer 2.11 (not served by any registry): plays several sources together (media + subtitles).
package com.google.android.exoplayer2.source;

public final class MergingMediaSource implements MediaSource {

    public final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }
}
