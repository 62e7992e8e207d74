// Stand-in for ExoPlayer 2.11 (not served by any registry): http(s) sources.
package com.google.android.exoplayer2.upstream;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void setDataSource(MediaPlayer player, Uri uri) throws IOException {
        // MediaPlayer gets no user agent here, whereas ExoPlayer's HTTP source sends it on each
        // request.
        player.setDataSource(uri.toString());
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        URLConnection connection = new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        return connection.getInputStream();
    }
}
