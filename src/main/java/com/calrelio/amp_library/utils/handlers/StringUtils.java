package com.calrelio.amp_library.utils.handlers;

import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;

public class StringUtils {

    /**
     * The decoded path of a link, e.g. "/2/123/Name".
     */
    public static String getPath(Uri uri) throws URISyntaxException {
        return new URI(uri.toString()).getPath();
    }
}
