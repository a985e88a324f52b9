package com.calrelio.amp_library.ui.activities

import com.google.android.play.core.tasks.OnFailureListener

/**
 * Stateless singleton, so one shared instance serves every review request.
 */
object AskForReviewFailureListener : OnFailureListener {

    override fun onFailure(e: Exception) {
        // Review flow failures are ignored.
    }
}
