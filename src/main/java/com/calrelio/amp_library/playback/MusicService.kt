/*
 * Keeps two queues, online SongOnline tracks and local Song files; MusicUtil.isPlayingOnline
 * decides which one position and size refer to. open loads the track at a position into
 * MultiPlayer, whose messages come back through handler to move on or retry. Every change ends in
 * updateState, which pushes the state to the media session, the notification and the widgets.
 * Commands from intents and from the media session callback both end in play, pause, next or
 * previous.
 */
package com.calrelio.amp_library.playback

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.calrelio.amp_library.R
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.model.Song
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline
import com.calrelio.amp_library.notifications.NotificationHelper
import com.calrelio.amp_library.ui.screens.queue.toMediaSessionQueueItems
import com.calrelio.amp_library.ui.screens.queue.toQueueItems
import com.calrelio.amp_library.ui.widgets.BaseAppWidget
import com.calrelio.amp_library.utils.DataManagerInst
import com.calrelio.amp_library.utils.handlers.MusicUtil
import com.google.android.exoplayer2.Player
import java.util.Random
import androidx.media.app.NotificationCompat.MediaStyle

/**
 * Plays the online or the local queue through MultiPlayer, keeps the media session, the
 * notification and the widgets in step, and answers the commands of the notification, the widgets,
 * the media buttons and the app shortcuts.
 */
class MusicService : Service() {

    /**
     * A partial wake lock that is not reference-counted, so one release frees it however many
     * times it was acquired.
     */
    var mWakeLock: PowerManager.WakeLock? = null

    lateinit var player: MultiPlayer

    private lateinit var mediaSessionManager: MediaSessionManager

    private lateinit var notificationHelper: NotificationHelper

    val queueOnline = ArrayList<SongOnline>()

    val queue = ArrayList<Song>()

    /**
     * This indexes the queue that isPlayingOnline selects; openOnline and openLocal set it through
     * open.
     */
    var position = 0

    /**
     * MultiPlayer's messages: 1 the track ended, 2 go to the next, 3 try the track again after an
     * error.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            1 -> updateState()
            2 -> {
                // ended is true here, so repeat mode 1 replays the same track. With no repeat, the
                // last track gives -1 and playback stops.
                val next = nextPosition(true)
                if (next >= 0) open(next)
                mWakeLock?.release()
            }
            3 -> open(position)
        }
        true
    }

    override fun onCreate() {
        super.onCreate()
        mWakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, javaClass.name).apply { setReferenceCounted(false) }
        player = MultiPlayer(this)
        // The handler is set before any track opens, so messages from the first track arrive.
        player.setHandler(handler)
        notificationHelper = NotificationHelper(this)
        mediaSessionManager = MediaSessionManager(this)
        // The media session's buttons run the same methods that the intents do.
        mediaSessionManager.mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() = play()
            override fun onPause() = pause()
            override fun onSkipToNext() = next()
            override fun onSkipToPrevious() = previous()
        })
        mediaSessionManager.setActive(true)
        // This is set before runPending, so whatever runPending runs finds the service.
        MusicUtil.musicService = this
        MusicUtil.runPending(this)
    }

    /**
     * Returns a plain Binder with no methods. Binding keeps the service alive, and the service
     * itself is reached through MusicUtil.musicService.
     */
    override fun onBind(intent: Intent) = Binder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A command comes through startForegroundService, so the service goes to the foreground at
        // once; updateState then keeps it there only while playing.
        val action = intent?.action ?: return START_NOT_STICKY
        startForeground(NOTIFICATION_ID, notification())
        when (action) {
            ACTION_TOGGLE_PAUSE -> if (isPlaying()) pause() else play()
            ACTION_PLAY, SHORTCUT_PLAY -> play()
            ACTION_PAUSE -> pause()
            ACTION_NEXT -> next()
            ACTION_PREVIOUS -> previous()
            // first() takes the songs once. The start index is random, or 0 for an empty list,
            // since Random.nextInt(0) would throw.
            SHORTCUT_SHUFFLE -> DataManagerInst.getInstance().songsRelay.first().subscribe { songs ->
                MusicUtil.playAll(this, songs, if (songs.isEmpty()) 0 else Random().nextInt(songs.size), true) {}
            }
        }
        updateState()
        // With START_NOT_STICKY, a killed service is not recreated just to receive a null intent;
        // a null intent still returns at the top.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Pending MultiPlayer messages are dropped first, so none can open a track on the released
        // player.
        handler.removeCallbacksAndMessages(null)
        player.release()
        mediaSessionManager.destroy()
        mWakeLock?.release()
        MusicUtil.musicService = null
        BaseAppWidget.updateAll(this)
        super.onDestroy()
    }

    private fun size() = if (MusicUtil.isPlayingOnline) queueOnline.size else queue.size

    /**
     * getOrNull gives null for a position past the end, e.g. position 5 in a queue of 3.
     */
    fun currentSongOnline(): SongOnline? = if (MusicUtil.isPlayingOnline) queueOnline.getOrNull(position) else null

    fun currentSong(): Song? = if (MusicUtil.isPlayingOnline) null else queue.getOrNull(position)

    /**
     * Any state other than STATE_ENDED counts, so a buffering track with playWhenReady set counts
     * as playing.
     */
    fun isPlaying() = player.isInitialized && player.getPlayerWhenReady() && player.getPlayerState() != Player.STATE_ENDED

    /**
     * The track already playing from the same queue goes on rather than starting again.
     */
    fun openOnline(songs: List<SongOnline>, position: Int) {
        // Lists compare element by element and SongOnline is a data class, so a new list with
        // equal tracks counts as the same queue. Tapping the playing track again therefore lets it
        // go on.
        if (MusicUtil.isPlayingOnline && songs == queueOnline && position == this.position && isPlaying()) return
        queueOnline.clear()
        queueOnline.addAll(songs)
        // This is set before open, because currentSongOnline reads it to pick the queue.
        MusicUtil.isPlayingOnline = true
        open(position)
    }

    fun openLocal(songs: List<Song>, position: Int) {
        queue.clear()
        queue.addAll(songs)
        MusicUtil.isPlayingOnline = false
        open(position)
    }

    fun enqueueOnline(songs: List<SongOnline>, append: Boolean) {
        if (!MusicUtil.isPlayingOnline || queueOnline.isEmpty()) return openOnline(songs, 0)
        // The current track is taken before any clear, so its place in the new list can be found.
        val current = queueOnline[position]
        if (!append) queueOnline.clear()
        queueOnline.addAll(songs)
        // When replacing, position becomes the current track's index in the new list, e.g. 1 in
        // [A, X, B] while X plays, or 0 when it is missing; the player is not reopened. Appending
        // leaves position as it is.
        if (!append) position = queueOnline.indexOf(current).coerceAtLeast(0)
    }

    /**
     * Adds the songs after the current track (next) or at the end; with no local queue they play.
     */
    fun enqueue(songs: List<Song>, next: Boolean) {
        if (MusicUtil.isPlayingOnline || queue.isEmpty()) return openLocal(songs, 0)
        // At position 2 of 5 songs, next inserts at index 3 and otherwise at 5. Both lie after
        // position, so it still points at the playing track.
        queue.addAll(if (next) position + 1 else queue.size, songs)
    }

    private fun open(position: Int) {
        // position is set first, because currentSongOnline and queue are read at this index.
        this.position = position
        val online = currentSongOnline()
        player.setDataSource(if (online != null) streamUrl(online) else queue[position].path)
        // Only a local file that fails to load shows a toast.
        if (!player.isInitialized && online == null) {
            Toast.makeText(this, R.string.cannot_play_file, Toast.LENGTH_SHORT).show()
        }
        updateState()
    }

    /**
     * The next position in the queue, or -1 at the end of it. A track that ended by itself repeats
     * in repeat mode 1; skipping by hand goes on to another.
     */
    private fun nextPosition(ended: Boolean): Int = when {
        ended && MusicUtil.getRepeatMode() == 1 -> position
        // Shuffle never picks the current track. With 5 tracks at position 3, nextInt gives 0 to
        // 3, so the sum mod 5 is 4, 0, 1 or 2.
        MusicUtil.getShuffleMode() == 1 && size() > 1 -> (position + 1 + Random().nextInt(size() - 1)) % size()
        position + 1 < size() -> position + 1
        // At the end of the queue, repeat mode 2 or a skip by hand wraps to 0, while a track that
        // ended by itself gives -1. With one track and shuffle on, the shuffle branch is skipped
        // and these rules apply.
        MusicUtil.getRepeatMode() == 2 || !ended -> 0
        else -> -1
    }

    fun play() {
        when {
            // An empty queue takes songsRelay's current songs once and plays them from the first;
            // if there are none, nothing happens.
            size() == 0 -> DataManagerInst.getInstance().songsRelay.first().subscribe { songs ->
                if (songs.isNotEmpty()) openLocal(songs, 0)
            }
            // A player that never loaded, or whose track has ended, reloads the current track from
            // its start.
            !player.isInitialized || player.getPlayerState() == Player.STATE_ENDED -> open(position)
            else -> {
                player.start()
                updateState()
            }
        }
    }

    fun pause() {
        player.pause()
        updateState()
    }

    fun next() {
        // With ended false, nextPosition never gives -1, because the last track wraps to 0.
        if (size() > 0) open(nextPosition(false))
    }

    fun previous() {
        if (size() > 0) open(if (position > 0) position - 1 else size() - 1)
    }

    /**
     * Brings the media session, the notification and the widgets up to date.
     */
    private fun updateState() {
        val playing = isPlaying()
        mediaSessionManager.setPlaybackState(PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(if (playing) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                        player.getPosition(), 1f)
                .build())
        mediaSessionManager.mediaSession.setMetadata(MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, MusicUtil.getSongName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, MusicUtil.getAlbumArtistName())
                .build())
        // Only the online queue goes to the session; passing null clears it while local files
        // play.
        mediaSessionManager.mediaSession.setQueue(
                if (MusicUtil.isPlayingOnline) queueOnline.toQueueItems().toMediaSessionQueueItems() else null)
        if (playing) {
            startForeground(NOTIFICATION_ID, notification())
        } else {
            // DETACH leaves the notification up when the service leaves the foreground, and notify
            // then posts the paused form under the same id.
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
            notificationHelper.notify(NOTIFICATION_ID, notification())
        }
        BaseAppWidget.updateAll(this)
    }

    private fun notification(): Notification {
        val playing = isPlaying()
        // Actions are added as previous, toggle, next, so compact-view indices 0, 1 and 2 show all
        // three. The toggle's icon and label follow isPlaying.
        return NotificationCompat.Builder(this, notificationHelper.getNotificationChannelId(this))
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(MusicUtil.getSongName() ?: getString(R.string.app_name))
                .setContentText(MusicUtil.getAlbumArtistName())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.previous), command(this, ACTION_PREVIOUS))
                .addAction(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                        getString(if (playing) R.string.pause else R.string.play), command(this, ACTION_TOGGLE_PAUSE))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.next), command(this, ACTION_NEXT))
                .setStyle(MediaStyle().setMediaSession(mediaSessionManager.getSessionToken()).setShowActionsInCompactView(0, 1, 2))
                .build()
    }

    companion object {
        /**
         * startForeground and notify use this one id, so each replaces the same notification.
         */
        const val NOTIFICATION_ID = 1
        const val ACTION_TOGGLE_PAUSE = "com.calrelio.amp_library.togglepause"
        const val ACTION_PLAY = "com.calrelio.amp_library.play"
        const val ACTION_PAUSE = "com.calrelio.amp_library.pause"
        const val ACTION_NEXT = "com.calrelio.amp_library.next"
        const val ACTION_PREVIOUS = "com.calrelio.amp_library.previous"
        const val SHORTCUT_PLAY = "io.musistream.shortcuts.PLAY"
        const val SHORTCUT_SHUFFLE = "io.musistream.shortcuts.SHUFFLE"

        /**
         * For track 42 this gives the API base followed by "tracks/42/stream.m3u8", an HLS
         * playlist.
         */
        fun streamUrl(song: SongOnline) = HttpClient.soundCloudApiUrl() + "tracks/" + song.id + "/stream.m3u8"

        /**
         * A command for the service, for the notification's and the widgets' buttons.
         */
        fun command(context: Context, action: String): PendingIntent {
            val intent = Intent(context, MusicService::class.java).setAction(action)
            // Request code 0 is shared, but the intents differ by action, so each action gets its
            // own PendingIntent. From Android O, a foreground-service intent may start the service
            // from the background, and the service must then call startForeground, which
            // onStartCommand does at once.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            }
        }
    }
}
