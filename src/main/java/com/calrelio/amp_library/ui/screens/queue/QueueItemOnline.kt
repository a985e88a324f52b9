/*
 * Wraps online songs as queue entries that carry an occurrence number, so that the same song
 * queued several times gives distinct entries. toQueueItems builds the entries and numbers the
 * duplicates through updateOccurrence. The media-session conversion takes each queue id from the
 * entry's hash, which combines the song and its occurrence.
 */
package com.calrelio.amp_library.ui.screens.queue

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline

class QueueItemOnline(
        var song: SongOnline,
        var occurrence: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as QueueItemOnline
        if (song != other.song) return false
        if (occurrence != other.occurrence) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: two entries of a song whose hash is 10, with occurrences 1 and 2, hash to 311
        // and 312.
        return song.hashCode() * 31 + occurrence
    }
}

fun List<SongOnline>.toQueueItems(): List<QueueItemOnline> {
  val listQueue = map {
    QueueItemOnline(it, 1)
  }.toMutableList()
  // Each entry starts at 1, and duplicates are renumbered in place before the list is returned.
  listQueue.updateOccurrence()
  return listQueue
}

fun List<QueueItemOnline>.toSongs(): List<SongOnline> = map { it.song }

/**
 * The queue id comes from hashCode, so equal entries share an id.
 */
fun QueueItemOnline.toMediaSessionQueueItem(): MediaSessionCompat.QueueItem = MediaSessionCompat.QueueItem(
        MediaDescriptionCompat.Builder()
                .setMediaId(song.id.toInt().toString())
                .setTitle(song.title)
                .setSubtitle(song.username)
                .build(),
        hashCode().toLong()
)

fun List<QueueItemOnline>.toMediaSessionQueueItems(): List<MediaSessionCompat.QueueItem> = map { it.toMediaSessionQueueItem() }

// Numbers repeated songs 1, 2, 3... in list order so that duplicates stay distinguishable
fun MutableList<QueueItemOnline>.updateOccurrence() {
  // Example: songs A, B, A get occurrences 1, 1, 2. Changing occurrence in place also changes the
  // results of equals and hashCode.
  groupBy { it.song }.values.forEach { groupItems ->
    groupItems.forEachIndexed { index, queueItem ->
      queueItem.occurrence = index + 1
    }
  }
}
