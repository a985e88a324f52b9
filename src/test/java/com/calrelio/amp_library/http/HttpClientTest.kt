/*
 * Calls the HTTP client's search endpoints against the replacement server and checks the parsed
 * pages. The video test feeds the ids from a search into the statistics call and expects the
 * results back in the same order. The track test shows that the offset skips results: offset "1"
 * returns the first page without its first track. It also checks that popular searches come back
 * as plain text lines.
 */
package com.calrelio.amp_library.http

import com.calrelio.amp_library.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {

    @Before
    fun setUp() {
        TestServer.start()
    }

    @Test
    fun videoSearchFindsTheCatalogueMatches() {
        val client = HttpClient.getInstance()
        // toBlocking().first() waits for the first emitted page.
        val page = client.getYoutubeTracksByQuery("kira sol", "").toBlocking().first()
        val titles = page.items!!.map { it.snippet!!.title!! }
        assertTrue(titles.isNotEmpty())
        assertTrue(titles.all { it.contains("Kira Sol") })

        val ids = page.items!!.joinToString(",") { it.id!!.videoId!! }
        // The ids are joined with commas and sent as one request.
        val stats = client.getYoutubeTracksStatisticsFullByQuery(ids).execute().body()!!
        assertEquals(page.items!!.map { it.id!!.videoId }, stats.items.map { it.id })
    }

    @Test
    fun trackSearchPagesByOffset() {
        val client = HttpClient.getInstance()
        val first = client.getSoundCloudTracksByQuery("neon", "0").toBlocking().first().collection
        assertTrue(first.isNotEmpty())
        assertTrue(first.all { it.title!!.contains("Neon") })
        val rest = client.getSoundCloudTracksByQuery("neon", "1").toBlocking().first().collection
        assertEquals(first.drop(1).map { it.id }, rest.map { it.id })

        val popular = client.getPopularSearches("1").toBlocking().first().string().lines()
        assertTrue(popular.first().isNotBlank())
    }
}
