// Stand-in for ExoPlayer 2.11 (not served by any registry): the one MIME type the app uses.
package com.google.android.exoplayer2.util;

public final class MimeTypes {

    public static final String APPLICATION_SUBRIP = "application/x-subrip";

    private MimeTypes() {
    }
}
