// Stand-in for the YouTube Android Player API's initialisation failure reasons (a video service, not
// rebuilt here); the stand-in player always initialises.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
