/*
 * Fades a view in or out by animating its alpha over 250 ms, then runs an optional callback when
 * the animation ends; fadeIn shows the view first and fadeOut hides it at the end.
 */
package com.calrelio.amp_library.utils.handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.Nullable;

import rx.functions.Action0;

public class ViewUtils {

    public static void fadeIn(final View view, @Nullable final Action0 completion) {
        // The view is made visible before the animation starts, so it appears from alpha 0 instead
        // of staying hidden.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1).setDuration(250);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                if (completion != null) {
                    completion.call();
                }
            }
        });
        objectAnimator.start();
    }

    public static void fadeOut(final View view, @Nullable final Action0 completion) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0).setDuration(250);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE rather than INVISIBLE, so the faded view also gives up its layout space.
                view.setVisibility(View.GONE);
                objectAnimator.removeAllListeners();
                if (completion != null) {
                    completion.call();
                }
            }
        });
        objectAnimator.start();
    }
}
