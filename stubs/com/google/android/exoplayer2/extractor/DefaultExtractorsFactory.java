// Stand-in for ExoPlayer 2's DefaultExtractorsFactory (the served ExoPlayer lacks the API the app calls).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
