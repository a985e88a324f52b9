// Stand-in for ExoPlayer 2's FileDataSource (the served ExoPlayer lacks the API the app calls): reads a
// local file; opening a missing one throws.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSource implements DataSource {
    private RandomAccessFile file;
    private Uri uri;

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        close();
        uri = dataSpec.uri;
        file = new RandomAccessFile(uri.getPath(), "r");
        return file.length();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return file.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
