/*
 * Plays audio for MusicService through one ExoPlayer, either as an HLS stream or as a local file.
 * setDataSource chooses the path from MusicUtil.isPlayingOnline, prepares the player, starts
 * playback and stores the result in isInitialized. That flag then gates stop, pause, duration,
 * position, seek, volume and the audio session id. The listener built in addPlayerListener is
 * attached to every player that initPlayer creates. On an error it rebuilds the player, and at the
 * end of a track it posts messages to mHandler, so setHandler must be called before playback can
 * fail or finish.
 */
package com.calrelio.amp_library.playback

import android.net.Uri
import android.os.Handler
import android.text.TextUtils

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.util.Util
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.constants.SCConstants
import com.calrelio.amp_library.utils.AnalyticsManagerIns
import com.calrelio.amp_library.utils.CrashlyticsManager
import com.calrelio.amp_library.utils.handlers.MusicUtil
import com.calrelio.amp_library.utils.handlers.PlaylistUtil

import io.paperdb.Paper

import java.lang.ref.WeakReference

/**
 * Most public methods lock on this instance, so playback calls made from different threads run one
 * at a time.
 */
class MultiPlayer(private val service: MusicService) {

    /**
     * This player is replaced by a fresh instance after every playback error, so nothing outside
     * should keep a reference to it.
     */
    private lateinit var exoPlayer: SimpleExoPlayer

    private var exoNextPlayer: SimpleExoPlayer? = null

    /**
     * This factory is rebuilt each time initPlayer runs, and it builds the HLS source in the
     * online branch.
     */
    lateinit var exoDataSourceFactory: DefaultDataSourceFactory

    /**
     * Only the online branch assigns this, so reading it before any stream has been prepared
     * throws UninitializedPropertyAccessException.
     */
    lateinit var exoMediaSource: MediaSource

    var eventListener: Player.EventListener? = null

    private val mService: WeakReference<MusicService>

    /**
     * The listener must exist before initPlayer calls addListener with it, or the first player
     * would be built with no listener attached.
     */
    init {
        addPlayerListener()
        initPlayer()
        mService = WeakReference(service)
    }

    /**
     * ExoPlayer Listener
     */
    private fun addPlayerListener() {
        eventListener = object : Player.EventListener {

            // Releases the failed player and builds a new unprepared one, then posts message 3 to
            // mHandler after 2000 ms.
            override fun onPlayerError(error: ExoPlaybackException?) {
                exoPlayer.release()
                initPlayer()
                // This line throws if setHandler has not been called by the time an error occurs.
                mHandler!!.sendMessageDelayed(mHandler!!.obtainMessage(3), 2000)
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    // Holds the wake lock for 30000 ms (30 s) so the device stays awake while the
                    // handler works on messages 1 and 2, which are posted in that order.
                    Player.STATE_ENDED -> {
                        if (MusicUtil.isPlayingOnline && MusicUtil.getSongOnline() != null) {
                            // Stop the streaming player when an online song has ended
                            exoPlayer.stop()
                        }
                        mService.get()?.apply {
                            mWakeLock?.acquire(30000)
                        }

                        mHandler!!.sendEmptyMessage(1)
                        mHandler!!.sendEmptyMessage(2)
                    }
                }
            }
        }
    }

    /**
     * Use for ExoPlayer
     * Player Instance
     */
    private fun initPlayer() {
        exoPlayer = ExoPlayerFactory.newSimpleInstance(service.baseContext)
        exoPlayer.addListener(eventListener)
        exoDataSourceFactory = DefaultDataSourceFactory(
                service.baseContext,
                Util.getUserAgent(service.baseContext, service.baseContext.getString(R.string.app_name)))
    }

    private fun setDataSourceImpl(path: String): Boolean {
        if (TextUtils.isEmpty(path) || exoPlayer == null) {
            return false
        }

        try {
            if (MusicUtil.isPlayingOnline) {

                //Analytics
                AnalyticsManagerIns.logButtonClick("Streams", SCConstants.EVENT_SOUNDCLOUD_SONG)
                // Paper reads each counter with a default of 0, then writes it back incremented,
                // so a stored 4 becomes 5 and a missing key becomes 1. Both counters change only
                // for online plays.
                Paper.book().write(CONSTANTS.ADS_DATA.numberPlaysForRate, Paper.book().read<Number>(CONSTANTS.ADS_DATA.numberPlaysForRate, 0)!!.toInt() + 1)
                Paper.book().write(CONSTANTS.ADS_DATA.numberPlays, Paper.book().read<Number>(CONSTANTS.ADS_DATA.numberPlays, 0)!!.toInt() + 1)

                PlaylistUtil.addToPlaylistOnline(PlaylistUtil.RECENTLY_PLAYED, MusicUtil.getSongOnline(), 30)
                // The stream path is treated as an HLS playlist URI.
                exoMediaSource = HlsMediaSource.Factory(exoDataSourceFactory).createMediaSource(Uri.parse(path))
                exoPlayer.prepare(exoMediaSource)
                exoPlayer.playWhenReady = true
            } else {
                val uri = Uri.parse(path)
                val dataSpec = DataSpec(uri)
                val fileDataSource = FileDataSource()
                // The file is opened here, so a missing or unreadable path throws into the catch
                // before the player is prepared. The factory below hands back this same instance,
                // which the player opens again.
                fileDataSource.open(dataSpec)

                val factory = object : DataSource.Factory {
                    override fun createDataSource(): DataSource {
                        return fileDataSource
                    }
                }
                // get the file's URI from the FileDataSource, then close it until the player opens it
                val fileUri = fileDataSource.uri
                fileDataSource.close()
                // create the MediaSource like you normally would
                val extractorsFactory = DefaultExtractorsFactory()
                // The two trailing nulls mean no event handler or listener is passed for load
                // events.
                val mediaSource = ExtractorMediaSource(fileUri, factory, extractorsFactory, null, null)
                exoPlayer.prepare(mediaSource)
                exoPlayer.playWhenReady = true
            }
            return true
        } catch (e: Exception) {

            // Any exception in either branch is reported together with the path and turns into a
            // false result, which leaves isInitialized false.
            CrashlyticsManager.reportCrash("setDataSourceImpl failed. Path: [$path] error: " + e.localizedMessage)
            return false
        }

    }

    fun setDataSource(path: String) {
        // A failed load clears isInitialized, so duration and position read 0 until a later call
        // succeeds.
        isInitialized = setDataSourceImpl(path)
    }

    fun setNextDataSource(path: String?) {
    }


    /**
     * This is true only when the player is READY and playWhenReady is set. While buffering with
     * playWhenReady on, it is false.
     */
    val isPlaying: Boolean
        get() = if (exoPlayer.playbackState == Player.STATE_READY && exoPlayer.playWhenReady) {
            true
        } else false

    /**
     * Unlike pause and stop, this does not check isInitialized.
     */
    fun start() {
        synchronized(this) {
            try {
                exoPlayer.playWhenReady = true
            } catch (e: RuntimeException) {
                CrashlyticsManager.reportCrash("MusicService.start() failed. Exception: $e")
            }

        }
    }

    fun stop() {
        synchronized(this) {
            if (isInitialized) {
                try {
                    exoPlayer.stop()
                } catch (ise: IllegalStateException) {
                    CrashlyticsManager.reportCrash("stop() failed. Error: " + ise.localizedMessage)
                }

                // Clearing the flag makes the getters return 0 and makes seekTo and setVolume do
                // nothing until setDataSource succeeds again.
                isInitialized = false
            }
        }
    }

    fun pause() {
        synchronized(this) {
            if (isInitialized) {
                try {
                    exoPlayer.playWhenReady = false
                } catch (ise: IllegalStateException) {
                }

            }
        }
    }

    /**
     * JVM monitors are reentrant, so stop's own synchronized block does not deadlock under this
     * one.
     */
    fun release() {
        synchronized(this) {
            stop()
            exoPlayer.release()
        }
    }

    /**
     * This returns 0 when nothing is loaded. Otherwise it returns ExoPlayer's value, which is
     * C.TIME_UNSET while the duration is unknown.
     */
    fun getDuration(): Long {
        var duration: Long = 0
        synchronized(this) {
            if (isInitialized) {
                try {
                    duration = exoPlayer.duration
                } catch (ise: IllegalStateException) {
                }

            }
        }
        return duration
    }

    fun getPosition(): Long {
        var position: Long = 0
        synchronized(this) {
            if (isInitialized) {
                try {
                    position = exoPlayer.currentPosition
                } catch (ise: IllegalStateException) {
                }

            }
        }
        return position
    }

    /**
     * This returns the requested position whether or not a seek took place. For example,
     * seekTo(5000) returns 5000 even when nothing is loaded.
     */
    fun seekTo(whereto: Long): Long {
        synchronized(this) {
            if (isInitialized) {
                try {
                    exoPlayer.seekTo(whereto)
                } catch (ise: IllegalStateException) {
                }

            }
        }
        return whereto
    }

    /**
     * A volume set before a successful setDataSource is dropped, not stored.
     */
    fun setVolume(vol: Float) {
        synchronized(this) {
            if (isInitialized) {
                try {
                    if (exoPlayer != null) {
                        exoPlayer.volume = vol
                    }
                } catch (ise: IllegalStateException) {
                }

            }
        }
    }

    fun setHandler(handler: Handler) {
        mHandler = handler
    }

    /**
     * This is 0 when nothing is loaded or the player throws IllegalStateException.
     */
    val audioSessionId: Int
        get() {
            synchronized(this) {
                if (isInitialized) {
                    try {
                        return exoPlayer.audioSessionId
                    } catch (ise: IllegalStateException) {
                        return 0
                    }

                }
                return 0
            }
        }

    /**
     * Use for ExoPlayer
     * get ExoPlayer state
     */
    fun getPlayerState(): Int {
        // This reads the player directly, without the lock or the isInitialized check.
        return exoPlayer.playbackState
    }

    /**
     * Use for ExoPlayer
     * get ExoPlayer player state (true / false)
     */
    fun getPlayerWhenReady(): Boolean {
        return exoPlayer.playWhenReady
    }

    /* [ Public Variables ] */

    var isInitialized: Boolean = false
    /**
     * The listener dereferences this with !!, so it must be non-null before playback ends or
     * fails.
     */
    var mHandler: Handler? = null

    companion object {

        private val TAG = "MultiPlayer"
    }

}
