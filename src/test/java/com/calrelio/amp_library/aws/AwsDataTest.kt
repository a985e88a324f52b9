/*
 * Runs the app's remote data fetches against the replacement server and checks where their results
 * land. setUp starts the server and empties Paper storage and the default preferences, so each
 * test begins with no cached data. The tests poll for a preference string as the sign that a
 * background job has finished, then read the parsed list from Paper. The artist test walks the
 * three sources in turn: the country's table rows, then the GLOBAL rows, then a bundled asset when
 * the endpoint refuses connections.
 */
package com.calrelio.amp_library.aws

import android.preference.PreferenceManager
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.TestServer
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.model.aws.nosql.local.MoreApps
import com.calrelio.amp_library.model.aws.nosql.local.YtTopSongsCountries
import com.calrelio.amp_library.utils.handlers.MusicUtil
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AwsDataTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        // The server is created lazily once per JVM, so repeated calls here reuse it.
        TestServer.start()
        Paper.book().destroy()
        // commit is synchronous, so the cleared preferences are in place before the test body
        // runs.
        prefs.edit().clear().commit()
    }

    /**
     * Removing the key first stops awaitValue from returning a value left by an earlier call; the
     * final read throws if Paper holds no list.
     */
    private fun artistsFor(countryCode: String?): List<SingersInfo> {
        prefs.edit().remove("artists").commit()
        GetArtists(app).queryArtistsAWS(countryCode)
        TestServer.awaitValue { prefs.getString("artists", null) }
        return Paper.book().read<List<SingersInfo>>("artists")!!
    }

    @Test
    fun artistsComeFromTheTableThenTheGlobalRowsThenTheAsset() {
        // The lower-case code "us" is expected to match the table's rows.
        assertEquals(setOf("Nova Lane", "MC Verse"), artistsFor("us").map { it.singerName }.toSet())

        // No rows for France: the GLOBAL rows serve it, on a second thread.
        prefs.edit().remove("artists").commit()
        GetArtists(app).queryArtistsAWS("FR")
        // This waits on the Paper list rather than the preference, polling until the three GLOBAL
        // names arrive.
        TestServer.awaitValue {
            Paper.book().read<List<SingersInfo>>("artists")?.takeIf { list ->
                list.map { it.singerName }.toSet() == setOf("Blue Hour Trio", "Ayo Rivers", "Luna Park Orchestra")
            }
        }

        val endpoint = System.getProperty("dynamodb.endpoint")
        // Port 1 on loopback refuses connections, which forces the fallback to the asset.
        System.setProperty("dynamodb.endpoint", "http://127.0.0.1:1")
        try {
            GetArtists(app).queryArtistsAWS("US")
            // The client retries a refused connection several times before giving up.
            TestServer.awaitValue(120_000) {
                // Here the order matters as well as the names.
                Paper.book().read<List<SingersInfo>>("artists")?.takeIf { list -> list.map { it.singerName } == listOf("Harbor Lights", "Dustline") }
            }
        } finally {
            // The property must already be set when the test starts, because System.setProperty
            // rejects a null value.
            System.setProperty("dynamodb.endpoint", endpoint)
        }
    }

    @Test
    fun otherAppsLeaveThisAppOut() {
        GetOtherApps(app).queryMoreApps()
        val apps = TestServer.awaitValue { Paper.book().read<List<MoreApps>>("moreapps") }
        assertTrue(apps.isNotEmpty())
        // appUrl is compared with the package name ignoring case.
        assertFalse(apps.any { it.appUrl.equals(app.packageName, true) })
    }

    @Test
    fun videoDataAndMoodsLandWhereTheirReadersLook() {
        MusicApplication.fetchYouTubeData(app)
        MusicApplication.fetchSoundCloudDataMoods(app, false)
        // Each job signals completion through its own preference key, so all three are awaited
        // before the Paper lists are read.
        TestServer.awaitValue { prefs.getString("youtube_data", null) }
        TestServer.awaitValue { prefs.getString("youtube_artists", null) }
        TestServer.awaitValue { prefs.getString("moods", null) }
        assertTrue(Paper.book().read<List<*>>("yt_top_countries")!!.isNotEmpty())
        assertTrue(Paper.book().read<List<*>>("youtube_artists")!!.isNotEmpty())
        assertTrue(Paper.book().read<List<*>>("moods")!!.isNotEmpty())

        // A country without a chart gets the GLOBAL one under its own key.
        GetYTTopTracks(app).queryTopSongs(YtTopSongsCountries("FR", "France", null), true)
        // The stored chart data is awaited until it mentions FR, which shows the GLOBAL chart was
        // saved under France's key.
        TestServer.awaitValue { prefs.getString("yt_top_songs_data", null)?.takeIf { it.contains("FR") } }
        val chart = MusicUtil.getYtSongsByCountry("FR")
        assertEquals("Vb7Dm3Kw9Ja,Nd8Xe4Gy5Lu", MusicUtil.getVideosDataById(chart, 0, 2))
    }
}
