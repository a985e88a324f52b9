/*
 * Turns SearchView's listener callbacks into an RxJava 2 stream backed by a PublishSubject.
 */
package com.calrelio.amp_library.utils

import android.content.Context
import androidx.appcompat.widget.SearchView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxSearchObservable {

    /**
     * Emits the search view's text on every change and on submit.
     */
    fun fromView(searchView: SearchView?, context: Context?): Observable<String> {
        // A PublishSubject has no replay, so text typed before subscription is lost. The stream
        // never completes, and with a null searchView it never emits.
        val subject = PublishSubject.create<String>()
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                subject.onNext(query)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                subject.onNext(newText)
                return true
            }
        })
        return subject
    }
}
