// Stand-in for ExoPlayer 2's playback error (the served ExoPlayer lacks the API the app calls): a media
// source that could not be read.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
