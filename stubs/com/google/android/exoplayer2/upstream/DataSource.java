// Stand-in for ExoPlayer 2.11 (not served by any registry): a factory hands a uri to a MediaPlayer or opens it as a stream.
package com.google.android.exoplayer2.upstream;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    interface Factory {

        void setDataSource(MediaPlayer player, Uri uri) throws IOException;

        InputStream open(Uri uri) throws IOException;
    }
}
