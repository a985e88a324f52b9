package com.calrelio.amp_library.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.TestServer
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.playback.MusicService
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.fragments.youtube.SearchYTFragment
import com.calrelio.amp_library.ui.fragments.youtube.YTPlayerControlsFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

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

    /**
     * Lets this test's requests and table scans end, so that none answers into the next test.
     */
    fun settleRequests() {
        val dispatcher = HttpClient.getInstance().okHttpClient.dispatcher()
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (dispatcher.runningCallsCount() > 0) quietSince = System.currentTimeMillis()
            Thread.sleep(20)
        }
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

    fun MainActivity.current(): Fragment? = supportFragmentManager.findFragmentById(R.id.main_container)

    /**
     * The video panel's controls, once the panel has them.
     */
    fun MainActivity.controls() = awaitOnMain { supportFragmentManager.findFragmentById(R.id.video_controls) as? YTPlayerControlsFragment }

    /**
     * The title of the video the player plays, once it has loaded.
     */
    fun YTPlayerControlsFragment.playing(): String {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        awaitOnMain { player?.takeIf { it.isPlaying && it.durationMillis > 0 } }
        return view!!.findViewById<TextView>(R.id.text1)!!.text.toString()
    }

    /**
     * The player's page of the type: its queue, or the videos related to the one playing.
     */
    fun YTPlayerControlsFragment.page(type: Int) = childFragmentManager.fragments.filterIsInstance<SearchYTFragment>().single { it.type == type }

    /**
     * The row at position, scrolled to and laid out.
     */
    fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        return awaitOnMain { findViewHolderForAdapterPosition(position) }.itemView
    }

    fun RecyclerView.clickItem(position: Int) {
        row(position).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The titles of the list's rows, once it has at least one.
     */
    fun RecyclerView.titles(): List<String> {
        awaitOnMain { adapter?.itemCount?.takeIf { it > 0 } }
        return (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.line_one)!!.text.toString() }
    }

    /**
     * Taps these items, in turn, of the menu the last tap opened (a submenu item opens its menu).
     */
    fun choose(vararg itemIds: Int) {
        for (id in itemIds) {
            shadowOf(Looper.getMainLooper()).idle()
            val list = inside(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, ListView::class.java)!!
            val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? MenuItem)?.itemId == id }
            list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        }
    }

    /**
     * The first view of the type in the view's tree.
     */
    fun <T : View> inside(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { inside(group.getChildAt(it), type) } }

    /**
     * The link the link service opens the app with for a shared deep link.
     */
    fun sharedLink(deepLink: String): Uri = Uri.parse("https://amp.calrelio.example/link?link=" + Uri.encode(deepLink))

    /**
     * Does what the system does with the service start the app asked for.
     */
    fun startRequestedService(): ServiceController<MusicService> =
            Robolectric.buildService(MusicService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
                    .create().startCommand(0, 1)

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
