/*
 * Process-wide bus: post pushes any object into one serialized PublishSubject, and toObservable
 * filters the events by class for each subscriber.
 */
package com.qs.bnb.util

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * App-wide event bus. Events posted while nobody subscribes are dropped.
 */
class RxBus private constructor() {

    /**
     * toSerialized lets post run from several threads at once.
     */
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    companion object {
        @JvmField
        val instance = RxBus()
    }

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    fun hasObservers(): Boolean = bus.hasObservers()

    fun unRegist(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
