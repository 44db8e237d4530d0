package com.jaltero.ncbase.algorithm

import java.util.LinkedList

/**
 * A first-in first-out queue over a copy of the given items, for work done one item at a time
 * (e.g. uploading picked images one after another).
 */
class Queue<T>(items: Collection<T>) {
    private val items = LinkedList<T>(items)

    /** The number of items still queued. */
    fun count(): Int = items.size

    /** Removes and returns the first item, or null when the queue is empty. */
    fun dequeue(): T? = items.pollFirst()

    /** Takes out every item in turn, handing each to action, then calls done. */
    fun dequeueBy(action: (T) -> Unit, done: () -> Unit) {
        while (items.isNotEmpty()) action(items.pollFirst())
        done()
    }
}
