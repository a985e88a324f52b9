package com.calrelio.amp_library.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.calrelio.amp_library.TestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class YoutubeFullScreenActivityTest {

    @Test
    fun backReturnsThePositionReached() {
        TestServer.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), YoutubeFullScreenActivity::class.java)
                .putExtra("duration", 60_000).putExtra("video_id", "q3XkB9mVn1A")
        val activity = Robolectric.buildActivity(YoutubeFullScreenActivity::class.java, intent).setup().get()
        TestServer.awaitValue {
            shadowOf(Looper.getMainLooper()).idle()
            activity.mPlayer?.takeIf { it.isPlaying }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(65_000, shadowOf(activity).resultIntent.getIntExtra("duration", 0))
    }
}
