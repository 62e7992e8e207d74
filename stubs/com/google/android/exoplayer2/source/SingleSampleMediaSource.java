// Stand-in for ExoPlayer 2.11 (not served by any registry): a side-loaded sample, here a SubRip subtitle file.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SingleSampleMediaSource implements MediaSource {

    public final DataSource.Factory dataSourceFactory;
    public final Uri uri;
    public final Format format;

    private SingleSampleMediaSource(DataSource.Factory dataSourceFactory, Uri uri, Format format) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
        this.format = format;
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * durationUs is ignored here, whereas ExoPlayer's factory gives it to the source it
         * creates.
         */
        public SingleSampleMediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            return new SingleSampleMediaSource(dataSourceFactory, uri, format);
        }
    }
}
