package com.calrelio.amp_library.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.TestServer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the system does for the screens under test: it starts the activities the app asks for,
 * runs the main thread, and the remote settings change on the server.
 */
object Screens {

    /**
     * Runs the main thread until the value is there, so background replies arrive.
     */
    fun <T> awaitOnMain(value: () -> T?): T = TestServer.awaitValue {
        shadowOf(Looper.getMainLooper()).idle()
        value()
    }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Starts the activity the app asked for last, checking it is of that class.
     */
    fun <T : Activity> startNext(type: Class<T>, intent: Intent? = nextStarted()): T {
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

    fun RecyclerView.clickItem(position: Int) {
        scrollToPosition(position)
        val holder = awaitOnMain { findViewHolderForAdapterPosition(position) }
        holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sets remote settings on the server and has the app fetch them at once.
     */
    fun remoteConfig(vararg values: Pair<String, String>) {
        TestServer.start()
        values.forEach { TestServer.server.setRemoteConfig(it.first, it.second) }
        val config = FirebaseRemoteConfig.getInstance()
        config.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build())
        val fetched = config.fetchAndActivate()
        TestServer.awaitValue { fetched.isComplete.takeIf { it } }
    }
}
