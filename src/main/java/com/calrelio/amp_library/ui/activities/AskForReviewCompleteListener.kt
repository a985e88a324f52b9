package com.calrelio.amp_library.ui.activities

import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task

/**
 * Shared stateless singleton; the Void task carries no result to read.
 */
object AskForReviewCompleteListener : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        // Nothing to do once the review flow has finished.
    }
}
