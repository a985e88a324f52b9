// A plain stand-in for the device's media library (MediaStore's provider, authority "media"): it serves
// MediaStore.Audio rows for the small audio files in stubs/media/ (read from the working directory), the
// songs and the playlists with their members, from an in-memory database, and tells the observers of
// each change. Register it with Robolectric.buildContentProvider(DeviceMediaLibrary::class.java).create("media").
package stubs.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import java.io.File

/**
 * Holds three songs and one playlist in a memory database that is rebuilt on each create. update
 * changes nothing and returns 0, and getType gives null, where the real media provider updates
 * rows and names MIME types.
 */
class DeviceMediaLibrary : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, album TEXT, artist TEXT, album_artist TEXT, album_id INTEGER, _data TEXT, is_music INTEGER DEFAULT 1)")
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)")
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)")
        listOf(
                listOf("Morning Light", "First Light", "Ada Hale", 1, "morning_light.wav"),
                listOf("Evening Tide", "First Light", "Ada Hale", 1, "evening_tide.wav"),
                listOf("Night Drive", "Road Songs", "Ben Ortiz", 2, "night_drive.wav")
        ).forEach { (title, album, artist, albumId, file) ->
            db.execSQL("INSERT INTO media (title, album, artist, album_artist, album_id, _data) VALUES (?, ?, ?, ?, ?, ?)",
                    arrayOf(title, album, artist, artist, albumId, File("stubs/media/$file").absolutePath))
        }
        db.execSQL("INSERT INTO playlists (name) VALUES ('Road trip')")
        db.execSQL("INSERT INTO members (playlist_id, audio_id, play_order) VALUES (1, 3, 0), (1, 1, 1)")
        return true
    }

    /**
     * external/audio/{media|playlists}[/id[/members]]: the table and the condition the path sets.
     */
    private fun table(uri: Uri): Pair<String, String?> {
        // Skips the first two segments without checking them, so a volume other than external
        // reaches the same tables.
        val path = uri.pathSegments.drop(2)
        return when (path.size) {
            3 -> "members" to "playlist_id = " + path[1].toLong()
            2 -> path[0] to "_id = " + path[1].toLong()
            else -> path[0] to null
        }
    }

    private fun where(condition: String?, selection: String?) =
            listOfNotNull(condition, selection?.let { "($it)" }).joinToString(" AND ").ifEmpty { null }

    private fun changed(uri: Uri) = context!!.contentResolver.notifyChange(uri, null)

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (table, condition) = table(uri)
        return db.query(table, projection, where(condition, selection), selectionArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val (table, _) = table(uri)
        val row = ContentValues(values)
        if (table == "members") row.put("playlist_id", uri.pathSegments[3].toLong())
        val id = db.insert(table, null, row)
        changed(uri)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, condition) = table(uri)
        return db.delete(table, where(condition, selection), selectionArgs).also { changed(uri) }
    }

    override fun getType(uri: Uri): String? = null
}
