package com.jaltero.modules.inventory.salesout.workers

/** A screen that shares its sales-out repository with the fragments it hosts. */
interface RepositoryProvider<T> {
    fun provideRepository(): T
}
