/*
 * Plays one YouTube video full screen and hands the playback position back to its caller. onCreate
 * reads the video id and the start position from the intent extras, then initializes the player
 * view. When initialization succeeds, the player gets a custom-layout fullscreen flag, switches to
 * fullscreen and loads the video at that position. Pressing back, or the player leaving
 * fullscreen, runs finishactivity. That stores the current position in the same intent under the
 * same "duration" key and finishes with RESULT_OK, so the caller can resume from there.
 */
package com.calrelio.amp_library.ui.activities

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.calrelio.amp_library.R

class YoutubeFullScreenActivity : YouTubeBaseActivity(), YouTubePlayer.OnFullscreenListener {
    private var playerView: YouTubePlayerView? = null
    /**
     * Stays null until initialization succeeds without a restore, so every later use goes through
     * a null check.
     */
    var mPlayer: YouTubePlayer? = null

    internal var duration: Int = 0
    var video_id : String? = null

    override fun onBackPressed() {
        finishactivity()
    }

    private fun finishactivity() {
        // If back is pressed before the player exists, the caller gets 0 ms.
        var positionMillis = 0
        if (mPlayer != null)
            positionMillis = mPlayer!!.currentTimeMillis
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        intent.putExtra("duration", positionMillis)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)
        intialization()
    }

    private fun intialization() {
        // Hide the navigation and status bars
        window.decorView.also {
            val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            it.systemUiVisibility = uiOptions
        }

        playerView = findViewById<View>(R.id.player) as YouTubePlayerView
        // Milliseconds to start playback at; getInt yields 0 when the key is missing, so the video
        // starts from the beginning.
        duration = intent.extras!!.getInt("duration")
        video_id = intent.extras!!.getString("video_id")

        initializeYoutubePlayer()

    }

    private fun initializeYoutubePlayer() {
        playerView?.initialize("YOUR_YOUTUBE_API_KEY", object : YouTubePlayer.OnInitializedListener {

            override fun onInitializationSuccess(provider: YouTubePlayer.Provider, youTubePlayer: YouTubePlayer, wasRestored: Boolean) {
                if (!wasRestored) {
                    mPlayer = youTubePlayer
                }


                mPlayer?.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT)
                // Leaving fullscreen is routed to onFullscreen, which closes the activity and
                // returns the position.
                mPlayer?.setOnFullscreenListener(YouTubePlayer.OnFullscreenListener { isFullscreen -> onFullscreen(isFullscreen) })
                mPlayer?.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
                mPlayer?.setFullscreen(true)
                mPlayer?.loadVideo(video_id, duration)

            }

            override fun onInitializationFailure(provider: YouTubePlayer.Provider, youTubeInitializationResult: YouTubeInitializationResult) {}
        })

    }


    override fun onFullscreen(fullscreen: Boolean) {
        if (!fullscreen)
            finishactivity()
    }
}
