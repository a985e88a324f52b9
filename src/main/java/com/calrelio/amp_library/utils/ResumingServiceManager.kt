/*
 * Starts services for a lifecycle owner, which it observes from construction until destroy. Before
 * Android O a service starts at once. From O on, each start is delayed 300 ms on the main thread
 * and kept in a CompositeDisposable. Stop clears that disposable, so a start still pending at that
 * moment never happens and its completion never runs.
 */
package com.calrelio.amp_library.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class ResumingServiceManager(val lifecycle: Lifecycle) : LifecycleObserver {

    init {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        lifecycle.removeObserver(this)
    }

    val disposable = CompositeDisposable()

    fun startService(context: Context, intent: Intent, completion: (() -> Unit)? = null) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent)
            completion?.invoke()
        } else {
            // From API 26 on, the delay and main-thread scheduling apply. In both branches the
            // completion runs only after startService has been called.
            Single.just(true)
                .delaySubscription(300, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = {
                    context.startService(intent)
                    completion?.invoke()
                })
                .addTo(disposable)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopped() {
        // clear disposes pending starts but leaves the container usable, so startService calls
        // made after the owner resumes still work.
        disposable.clear()
    }
}
