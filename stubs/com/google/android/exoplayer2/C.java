// Stand-in for ExoPlayer 2's constants (the served ExoPlayer lacks the API the app calls).
package com.google.android.exoplayer2;

public final class C {
    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
