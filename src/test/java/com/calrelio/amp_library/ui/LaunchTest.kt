/*
 * Walks the first launch from the splash screen through onboarding and the genre choice, then
 * checks that a later launch goes straight to the main screen. setUp sets the remote config to
 * "open" and empties Paper, so the first launch finds no saved genres. The genre screen refuses
 * two picks and accepts three, and after rows are scrolled away and rebound only the chosen
 * positions may show a tick. The choice is saved under two Paper keys, and because Paper is kept
 * for the second launch the splash screen goes directly to the main activity.
 */
package com.calrelio.amp_library.ui

import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.data.SCData
import com.calrelio.amp_library.model.MGenre
import com.calrelio.amp_library.ui.Screens.clickItem
import com.calrelio.amp_library.ui.Screens.find
import com.calrelio.amp_library.ui.Screens.nextStarted
import com.calrelio.amp_library.ui.Screens.startNext
import com.calrelio.amp_library.ui.activities.ChooseGenreActivity
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.activities.OnBoardingActivity
import com.calrelio.amp_library.ui.activities.SplashActivity
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() {
        Screens.remoteConfig("app_type" to "open")
        Paper.book().destroy()
    }

    @Test
    fun firstLaunchOnboardsAndAsksForGenresThenLaterLaunchesOpenTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // startNext builds the activity the previous one started and checks its class.
        val onBoarding = startNext(OnBoardingActivity::class.java)
        onBoarding.find<android.view.View>(R.id.start).performClick()
        val choose = startNext(ChooseGenreActivity::class.java)

        val grid = choose.find<RecyclerView>(R.id.recycler_view)
        grid.clickItem(0)
        grid.clickItem(1)
        choose.find<android.view.View>(R.id.fab).performClick()
        assertEquals("Choose at least 1 more genre", ShadowToast.getTextOfLatestToast())
        // After the refusal no activity has been started.
        assertNull(nextStarted())

        grid.clickItem(4)
        // Scrolled away and back, with rows rebound at once for other genres, only the chosen ones show a tick.
        grid.setItemViewCacheSize(0)
        for (distance in listOf(10000, -10000)) {
            grid.scrollBy(0, distance)
            for (row in (0 until grid.childCount).map { grid.getChildAt(it) }) {
                // Each visible row's tick must be shown exactly when its adapter position is 0, 1
                // or 4.
                assertEquals(grid.getChildAdapterPosition(row) in listOf(0, 1, 4), row.findViewById<android.view.View>(R.id.tick)!!.visibility == android.view.View.VISIBLE)
            }
        }
        choose.find<android.view.View>(R.id.fab).performClick()
        // The saved lists are expected to equal the genre list's entries at the chosen positions,
        // in that order.
        val chosen = SCData.GetGenresList().slice(listOf(0, 1, 4))
        assertEquals(chosen, Paper.book().read<List<MGenre>>(SCData.FAVOURTE_GENRE_ONLINE_CATEGROY))
        assertEquals(chosen, Paper.book().read<List<MGenre>>("favorites_genre_youtube"))
        startNext(MainActivity::class.java)
        assertEquals(true, splash.isFinishing)

        // Paper still holds the genres from the first launch, so no onboarding screen is expected.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        startNext(MainActivity::class.java)
    }
}
