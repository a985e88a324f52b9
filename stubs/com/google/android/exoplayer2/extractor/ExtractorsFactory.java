// Stand-in for ExoPlayer 2's ExtractorsFactory (the served ExoPlayer lacks the API the app calls).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
