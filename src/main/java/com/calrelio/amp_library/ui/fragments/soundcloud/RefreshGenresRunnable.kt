package com.calrelio.amp_library.ui.fragments.soundcloud

/**
 * Fills the genre grid, on the main thread.
 */
class RefreshGenresRunnable(private val fragment: GenreSCCategroyFragment) : Runnable {

    override fun run() = fragment.setAdapters()
}
