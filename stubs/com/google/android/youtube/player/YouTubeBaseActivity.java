// Stand-in for the YouTube Android Player API's base activity (a video service, not rebuilt here): a
// plain activity that may hold a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
