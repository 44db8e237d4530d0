package com.jaltero.ncbase.network

import android.arch.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** A ViewModel whose calls still running are cancelled when it is cleared. */
open class BaseViewModel : ViewModel() {
    private val mDisposables = CompositeDisposable()

    fun addDisposable(d: Disposable) {
        mDisposables.add(d)
    }

    override fun onCleared() {
        mDisposables.clear()
    }
}
