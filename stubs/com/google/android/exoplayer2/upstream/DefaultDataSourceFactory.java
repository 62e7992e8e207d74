// Stand-in for ExoPlayer 2.11 (not served by any registry): file, content, raw resource and http(s) sources.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    /**
     * ExoPlayer's DataSource.Factory only has createDataSource(); handing a uri to a MediaPlayer,
     * and open below, belong to this stub alone.
     */
    @Override
    public void setDataSource(MediaPlayer player, Uri uri) throws IOException {
        if (RawResourceDataSource.RAW_RESOURCE_SCHEME.equals(uri.getScheme())) {
            try (AssetFileDescriptor fd = context.getResources().openRawResourceFd(rawResourceId(uri))) {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
        } else {
            player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
        }
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (RawResourceDataSource.RAW_RESOURCE_SCHEME.equals(scheme)) {
            return context.getResources().openRawResource(rawResourceId(uri));
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return new DefaultHttpDataSourceFactory(userAgent).open(uri);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    private static int rawResourceId(Uri uri) throws IOException {
        try {
            return Integer.parseInt(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            throw new IOException("Not a raw resource uri: " + uri);
        }
    }
}
