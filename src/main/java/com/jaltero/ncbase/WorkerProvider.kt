package com.jaltero.ncbase

/**
 * A screen that shares its worker with the fragments it hosts.
 */
interface WorkerProvider<T> {
    fun provideWorker(): T
}
