// Stand-in for ExoPlayer 2's MediaSource (the served ExoPlayer lacks the API the app calls).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** The stand-in player's own hook: reads the media's length in ms, or C.TIME_UNSET if unknown. */
    long readDurationMs() throws IOException;
}
