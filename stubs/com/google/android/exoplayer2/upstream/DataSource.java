// Stand-in for ExoPlayer 2's DataSource (the served ExoPlayer lacks the API the app calls).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.IOException;

public interface DataSource {
    /** Opens the data; returns its length in bytes, or -1 when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes; returns how many, or -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
