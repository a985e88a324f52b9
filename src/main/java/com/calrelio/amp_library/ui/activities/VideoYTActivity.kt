/*
 * Builds the player and controls fragments in one transaction, then requests stats for a video id
 * through HttpClient. Each returned item goes to playYoutubeSongs, which packs it into a
 * YTPlayerUtils and hands position, list and type to the controls fragment's onItemClick. Being
 * offline or a failed request only shows a toast. Entering picture-in-picture hides the bottom
 * container and leaving it shows the container again, so intialization must run before those
 * callbacks use bottomContainer.
 */
package com.calrelio.amp_library.ui.activities

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentTransaction

import com.google.android.youtube.player.YouTubePlayer

import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.model.youtube.GetTracksResponse.GetYoutubeTracksStatsResponse
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem
import com.calrelio.amp_library.ui.fragments.youtube.YTPlayerControlsFragment
import com.calrelio.amp_library.ui.fragments.youtube.YTPlayerFragment
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ThemeUtils
import com.calrelio.amp_library.utils.handlers.YTPlayerUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hosts the player fragment in top_container and the controls in bottom_container, and plays the
 * video whose id the "video_id" extra gives, else a built-in one. On API 26+ it switches to
 * picture-in-picture instead of closing.
 */
class VideoYTActivity : BaseCastingActivity() {

    private var bottomContainer: FrameLayout? = null
    /**
     * Tags given to the two fragments in replace, letting the fragment manager look them up by
     * tag.
     */
    private val PLAYER_FRAGMENT = "PLAYER_FRAGMENT"
    private val CONTROL_FRAGMENT = "CONTROL_FRAGMENT"
    private lateinit var fragmentTransaction: FragmentTransaction
    lateinit var yTPlayerFragment: YTPlayerFragment
    private lateinit var controlsFragment: YTPlayerControlsFragment
    lateinit var youtubeSongItems: List<YoutubeSongStatsItem>
    /**
     * Holds the pending stats request; it is assigned only when the device is online.
     */
    private var callServiceStats: Call<GetYoutubeTracksStatsResponse>? = null

    override fun screenName(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtils.setTheme(this)
        setContentView(R.layout.activity_video_yt)
        intialization()
        fragmentTransaction = supportFragmentManager.beginTransaction()
        yTPlayerFragment = YTPlayerFragment.newInstance()
        youtubeSongItems = ArrayList()
        // The controls start with an empty list at position 0; real items arrive later through
        // onItemClick once the stats request answers.
        controlsFragment = YTPlayerControlsFragment.newInstance(youtubeSongItems, 0, false)
        fragmentTransaction.replace(R.id.top_container, yTPlayerFragment, PLAYER_FRAGMENT)
        fragmentTransaction.replace(R.id.bottom_container, controlsFragment, CONTROL_FRAGMENT)
        // commit schedules the transaction rather than running it at once, so the fragments attach
        // after onCreate returns.
        fragmentTransaction.commit()
        // getStringExtra returns null when the extra is absent, which selects the fallback id.
        callServiceYouTubeStats(intent.getStringExtra("video_id") ?: "lVFNRrL79w0")
    }

    private fun callServiceYouTubeStats(id: String) {
        if (AppUtils.isOnline(false)) {
            callServiceStats = HttpClient.getInstance()
                    .getYoutubeTracksStatisticsFullByQuery(id)
            // Retrofit on Android delivers enqueue callbacks on the main thread, which lets both
            // callbacks show toasts directly.
            callServiceStats?.enqueue(object : Callback<GetYoutubeTracksStatsResponse> {
                override fun onFailure(call: Call<GetYoutubeTracksStatsResponse>, t: Throwable) {
                    Toast.makeText(this@VideoYTActivity, this@VideoYTActivity.getString(R.string.connection_unavailable), Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<GetYoutubeTracksStatsResponse>, response: Response<GetYoutubeTracksStatsResponse>) {
                    // isSuccessful covers codes 200 to 299; any other status does nothing.
                    if (response.isSuccessful) {
                        val items = response.body()!!.items
                        // Every item is played on its own. With two items, onItemClick is called
                        // twice, each time with a one-item list and position 0.
                        for (i in 0 until items.size) {
                            val item: YoutubeSongStatsItem = items[i]
                            item.snippet = items[i].snippet
                            val songList: MutableList<YoutubeSongStatsItem> = mutableListOf()
                            songList.add(item)
                            playYoutubeSongs(songList, 0, CONSTANTS.Type.SEARCH)
                        }
                    }
                }
            })
        } else {
            Toast.makeText(this, getString(R.string.connection_unavailable), Toast.LENGTH_SHORT).show()
        }
    }

    private fun intialization() {
        bottomContainer = findViewById(R.id.bottom_container)
    }

    fun playYoutubeSongs(songList: List<YoutubeSongStatsItem>?, pos: Int, type: Int) {
        // The utils object is created without a player and only carries the list, the start
        // position and a zero duration into updateYoutubePlayer.
        val youTubeUtils = YTPlayerUtils(null as YouTubePlayer?)
        youTubeUtils.songsItems = songList
        youTubeUtils.current_duration = 0
        youTubeUtils.currentSongPos = pos
        updateYoutubePlayer(youTubeUtils, false, 0, type)
    }

    /**
     * A non-null youTubeUtils makes the controls play the item at its position; null instead
     * resumes the player at durtation. playYoutubeSongs always passes a non-null value with
     * clickedOnCurrentSong false.
     */
    private fun updateYoutubePlayer(youTubeUtils: YTPlayerUtils?, clickedOnCurrentSong: Boolean, durtation: Int, type: Int) {
        if (controlsFragment != null) {
            if (youTubeUtils !== null) {
                controlsFragment.onItemClick(youTubeUtils.currentSongPos, youTubeUtils.songsItems, clickedOnCurrentSong, youTubeUtils.current_duration, type, false)
            } else {
                controlsFragment.resumePlayer(durtation)
            }
        }
    }

    /**
     * From API 26 back switches to picture-in-picture instead of finishing; below it, back closes
     * the screen as usual.
     */
    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPIP()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * onUserLeaveHint fires when the user leaves on purpose, for example with the home button, so
     * the video keeps playing in a small window.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPIP()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun enterPIP() {
        // Default params are built, so no aspect ratio or source rectangle is set.
        enterPictureInPictureMode(PictureInPictureParams.Builder().build())
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // In picture-in-picture only the player is meant to show, so the controls container is
        // removed from layout with GONE and restored on return.
        if (isInPictureInPictureMode) {
            if (bottomContainer != null) bottomContainer!!.visibility = View.GONE
        } else {
            if (bottomContainer != null) bottomContainer!!.visibility = View.VISIBLE
        }
    }
}
