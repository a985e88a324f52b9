/*
 * Tests the parsing of share deep links and the round trip from a shared item to a short link and
 * back. parse puts a fixed host in front of a path, so only the path segments matter to
 * parseDeepLink. The second test shares a song and reads the short link from the chooser the
 * activity starts. It then asks the replacement server for that link without following redirects
 * and checks that the Location target carries the song's deep link.
 */
package com.calrelio.amp_library.firebase

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.calrelio.amp_library.TestServer
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline
import com.calrelio.amp_library.ui.Screens.awaitOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FirebaseServicesTest {

    /**
     * Uri.parse decodes path segments, which is why "%20" and a literal space give the same name
     * below.
     */
    private fun parse(path: String) = FirebaseServices.parseDeepLink(Uri.parse("https://amp.calrelio.example$path"))

    @Test
    fun parseDeepLinkReadsEveryShareType() {
        // These types take only an id, and their model is expected to get an empty name.
        for (type in listOf(CONSTANTS.SHARE_TYPE.SONG, CONSTANTS.SHARE_TYPE.YOUTUBE_SONG, CONSTANTS.SHARE_TYPE.UPGRADE)) {
            val model = parse("/$type/abc123")!!
            assertEquals(listOf("$type", "abc123", ""), listOf(model.type, model.id, model.name))
        }
        // These types carry an id and a name as two path segments.
        for (type in listOf(CONSTANTS.SHARE_TYPE.ARTIST, CONSTANTS.SHARE_TYPE.PLAYLIST, CONSTANTS.SHARE_TYPE.LOCAL_PLAYLIST)) {
            for (name in listOf("Kira%20Sol", "Kira Sol")) {
                val model = parse("/$type/2006/$name")!!
                assertEquals(listOf("$type", "2006", "Kira Sol"), listOf(model.type, model.id, model.name))
            }
            // A name shared empty leaves no third piece.
            assertEquals("", parse("/$type/2006/")!!.name)
        }
        // Expected to be rejected: a lone segment, an unknown numeric type and a non-numeric type.
        assertNull(parse("/2"))
        assertNull(parse("/99/1/x"))
        assertNull(parse("/x/1/y"))
    }

    @Test
    fun shareDeepLinkOffersTheShortLinkOfTheShortener() {
        TestServer.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        FirebaseServices.shareDeepLink(CONSTANTS.SHARE_TYPE.SONG, SongOnline(id = 30007, title = "Concrete Garden"), activity)

        // awaitOnMain polls until the share has produced the chooser intent.
        val chooser = awaitOnMain { shadowOf(activity).nextStartedActivity }
        // The chooser wraps the share intent, whose EXTRA_TEXT holds the link.
        val shortLink = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shortLink.startsWith(TestServer.server.baseUrl()))

        // The short link leads back to the song's deep link.
        val connection = URL(shortLink).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header can be read from the short link's own
        // response.
        connection.instanceFollowRedirects = false
        val longLink = Uri.parse(connection.getHeaderField("Location"))
        // The long link nests the deep link in its "link" query parameter, whose path is the type
        // and then the song id.
        assertEquals("/1/30007", Uri.parse(longLink.getQueryParameter("link")).path)
    }
}
