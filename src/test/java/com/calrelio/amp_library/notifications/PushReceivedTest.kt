/*
 * Checks that each push type drops the cached lists it covers and that a refetch fills them again.
 * assertPushRefreshes marks every key with a "stale" list, delivers a push carrying only a type,
 * then waits until each key holds a list that is neither empty nor stale. An unknown type is
 * expected to leave the cache untouched.
 */
package com.calrelio.amp_library.notifications

import com.calrelio.amp_library.TestServer
import com.onesignal.OneSignal
import io.paperdb.Paper
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushReceivedTest {

    @Before
    fun setUp() {
        TestServer.start()
    }

    /**
     * The push clears the stale copy at once, then the refetch fills it again.
     */
    private fun assertPushRefreshes(type: String, vararg keys: String) {
        // The marker makes a refetched list distinguishable from the old copy.
        keys.forEach { Paper.book().write(it, arrayListOf("stale")) }
        OneSignal.deliverPush(JSONObject().put("type", type), false)
        for (key in keys) {
            TestServer.awaitValue { Paper.book().read<List<Any>>(key)?.takeIf { it.isNotEmpty() && it != listOf("stale") } }
        }
    }

    @Test
    fun eachUpdateTypeClearsAndRefetchesItsData() {
        // This type is sent in upper case, unlike the others.
        assertPushRefreshes("UPDATE_SOUNDCLOUD_ARTISTS", "artists")
        assertPushRefreshes("update_soundcloud_moods", "moods")
        assertPushRefreshes("update_soundcloud_data", "artists", "moods")
        assertPushRefreshes("update_youtube_data", "yt_top_countries", "youtube_artists")

        Paper.book().delete("moods")
        OneSignal.deliverPush(JSONObject().put("type", "something_else"), false)
        // No result appears to wait for here, so a fixed pause gives any wrongly started fetch
        // time to write before the check.
        Thread.sleep(300)
        assertNull(Paper.book().read<Any>("moods"))
    }
}
