/*
 * Reloads the receiver's fragment's genres on its activity's UI thread, then refreshes the
 * adapter; both must exist.
 */
package com.calrelio.amp_library.ui.fragments.soundcloud

class ReceiverRefreshRunnable(private val receiver: GenreSCCategoryReceiver) : Runnable {

    override
    fun run() {

        receiver.fragment.activity!!.runOnUiThread {
            receiver.fragment.addData()
            receiver.fragment.genreCategoryAdapter!!.notifyDataSetChanged()
        }
    }
}
