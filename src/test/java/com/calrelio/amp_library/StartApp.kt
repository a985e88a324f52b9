package com.calrelio.amp_library

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.calrelio.amp_library.ui.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.media.DeviceMediaLibrary
import java.io.File

/**
 * The start example (not one of the tests): the replacement server and the device's media library
 * stand in for the outside world, and this does the host's part. It starts the launcher activity,
 * creates each activity the app starts, as Android would, and prints each screen with a screenshot
 * in target/screens/. The first start shows the onboarding, whose start button it taps as the user,
 * then the genre choice; a second start of the app goes straight to the main screen.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    private val screens = File("target/screens").apply { mkdirs() }
    private var count = 0

    @Test
    fun start() {
        println("Replacement server: " + TestServer.start().baseUrl())
        Robolectric.buildContentProvider(DeviceMediaLibrary::class.java).create("media")

        println("First start")
        val onboarding = launch()
        onboarding?.findViewById<View>(R.id.start)?.performClick()
        follow(onboarding)

        println("Second start")
        launch()
    }

    /**
     * Starts the launcher activity and follows the activities it starts.
     */
    private fun launch(): Activity? = follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get())

    private fun follow(from: Activity?): Activity? {
        var activity = from
        var next: Intent? = activity?.let { shadowOf(it).nextStartedActivity }
        while (next != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            show(activity)
            next = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.packageName == RuntimeEnvironment.getApplication().packageName }
        }
        return activity
    }

    private fun show(activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(screens, "%02d-%s.png".format(++count, activity.javaClass.simpleName))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.simpleName} (${activity.title}) -> $file")
    }
}
