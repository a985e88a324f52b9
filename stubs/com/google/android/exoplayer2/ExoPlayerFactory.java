// Stand-in for ExoPlayer 2's ExoPlayerFactory (the served ExoPlayer lacks the API the app calls).
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
