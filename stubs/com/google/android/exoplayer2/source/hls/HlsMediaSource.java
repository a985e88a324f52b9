// Stand-in for ExoPlayer 2's HlsMediaSource (the served ExoPlayer lacks the API the app calls): an HLS
// stream, whose length is the sum of its playlist's #EXTINF durations.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }

    /**
     * A master playlist lists variants, not segments, so it yields 0 here, whereas ExoPlayer loads
     * a variant's media playlist; segments of 9.5 and 4.25 s give 13750 ms.
     */
    @Override
    public long readDurationMs() throws IOException {
        ByteArrayOutputStream playlist = new ByteArrayOutputStream();
        DataSource source = dataSourceFactory.createDataSource();
        try {
            source.open(new DataSpec(uri));
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer, 0, buffer.length)) > 0; ) {
                playlist.write(buffer, 0, n);
            }
        } finally {
            source.close();
        }
        double seconds = 0;
        for (String line : playlist.toString(StandardCharsets.UTF_8.name()).split("\n")) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
        }
        return Math.round(seconds * 1000);
    }
}
