package com.calrelio.amp_library.ui.activities

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * Listens to the draggable video panel: closed to the left, it tells the video lists.
 */
class DraggablePanelListener(val activity: Activity) {

    fun onClosedToLeft() {
        Handler(Looper.getMainLooper()).post(ClosedToLeftRunnable(this))
    }
}
