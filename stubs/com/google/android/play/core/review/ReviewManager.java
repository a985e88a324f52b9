// Stand-in for Play Core 1's in-app review (the review service is not rebuilt here): every request
// succeeds and the flow shows nothing, as Play may do when the user was asked lately.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private static <T> Task<T> done(T result) {
        return new Task<T>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public T getResult() {
                return result;
            }
        };
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return done(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return done(null);
    }
}
