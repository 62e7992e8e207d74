package com.aldenor.orpheodroidui.exception

import android.media.MediaPlayer

/**
 * An exception that carries the MediaPlayer that failed and its what error code.
 */
class MediaPlayerException(val mp: MediaPlayer, val what: Int, extra: Int) : Exception()
