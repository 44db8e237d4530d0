package com.jaltero.api

import io.reactivex.ObservableTransformer

object RxSchedulers {
    /** ncbase.network.RxSchedulers.io_main: subscribes on the io pool and delivers on the main thread. */
    fun <T> io_main(): ObservableTransformer<T, T> = com.jaltero.ncbase.network.RxSchedulers.io_main()
}
