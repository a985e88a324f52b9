// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (the served ExoPlayer lacks the API the app
// calls): its data sources read any URL that java.net.URL opens (http, https, file), sending the
// user agent.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    /**
     * The context is ignored and only what java.net.URL opens is read; ExoPlayer's factory uses
     * the context to read asset, content and raw resource URIs.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new UrlDataSource(userAgent);
    }

    private static final class UrlDataSource implements DataSource {
        private final String userAgent;
        private InputStream in;
        private Uri uri;

        UrlDataSource(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            URLConnection connection = new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            in = connection.getInputStream();
            return connection.getContentLengthLong();
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return in.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            if (in != null) {
                in.close();
                in = null;
            }
        }
    }
}
