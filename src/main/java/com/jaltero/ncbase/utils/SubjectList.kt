package com.jaltero.ncbase.utils

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * A list that tells its observers its whole content after each change (a new subscriber gets the
 * current content at once).
 */
class SubjectList<T> private constructor() : Iterable<T> {
    private val mItems = ArrayList<T>()
    private val mSubject = BehaviorSubject.createDefault<List<T>>(emptyList())

    companion object {
        fun <T> create(): SubjectList<T> = SubjectList()
    }

    fun asObservable(): Observable<List<T>> = mSubject

    fun size(): Int = mItems.size

    fun isEmpty(): Boolean = mItems.isEmpty()

    override fun iterator(): Iterator<T> = mItems.toList().iterator()

    fun add(item: T) {
        mItems.add(item)
        publish()
    }

    fun addAll(items: List<T>) {
        mItems.addAll(items)
        publish()
    }

    fun replace(items: List<T>) {
        mItems.clear()
        mItems.addAll(items)
        publish()
    }

    fun clear() {
        mItems.clear()
        publish()
    }

    private fun publish() = mSubject.onNext(mItems.toList())
}
