// Stand-in for ExoPlayer 2's ExtractorMediaSource (the served ExoPlayer lacks the API the app calls):
// a media file, whose length comes from its header if it is a WAV file, else from
// android.media.MediaMetadataRetriever.
package com.google.android.exoplayer2.source;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public interface EventListener {
    }

    /**
     * The extractors factory, handler and listener are ignored; in ExoPlayer they pick the
     * extractors that parse the media and receive its load events.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public long readDurationMs() throws IOException {
        byte[] header = new byte[4096];
        int length = 0;
        DataSource source = dataSourceFactory.createDataSource();
        try {
            source.open(new DataSpec(uri));
            for (int n; length < header.length && (n = source.read(header, length, header.length - length)) > 0; ) {
                length += n;
            }
        } finally {
            source.close();
        }
        long wavDurationMs = wavDurationMs(header, length);
        if (wavDurationMs != C.TIME_UNSET) return wavDurationMs;
        // Media other than WAV are read by path through MediaMetadataRetriever, not through the
        // data source as ExoPlayer reads all media.
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(uri.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? C.TIME_UNSET : Long.parseLong(duration);
        } catch (RuntimeException e) {
            throw new IOException("unrecognised media: " + uri, e);
        }
    }

    /** The length of the "data" chunk over the byte rate of the "fmt " chunk of a RIFF/WAVE header. */
    private static long wavDurationMs(byte[] header, int length) {
        if (length < 12 || !ascii(header, 0).equals("RIFF") || !ascii(header, 8).equals("WAVE")) {
            return C.TIME_UNSET;
        }
        long byteRate = 0;
        for (long at = 12; at + 8 <= length; ) {
            String id = ascii(header, (int) at);
            long size = littleEndian(header, (int) at + 4);
            if (id.equals("fmt ") && at + 20 <= length) byteRate = littleEndian(header, (int) at + 16);
            if (id.equals("data")) return byteRate == 0 ? C.TIME_UNSET : size * 1000 / byteRate;
            at += 8 + size + (size & 1);
        }
        return C.TIME_UNSET;
    }

    private static String ascii(byte[] bytes, int at) {
        return new String(bytes, at, 4, StandardCharsets.US_ASCII);
    }

    private static long littleEndian(byte[] bytes, int at) {
        return (bytes[at] & 0xffL) | (bytes[at + 1] & 0xffL) << 8 | (bytes[at + 2] & 0xffL) << 16
                | (bytes[at + 3] & 0xffL) << 24;
    }
}
