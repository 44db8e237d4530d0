package com.jaltero.ncbase.network

import android.arch.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A view model whose requests end with it: each subscription added here is disposed when the
 * view model is cleared.
 */
abstract class BaseViewModel : ViewModel() {
    private val mDisposables = CompositeDisposable()

    fun addDisposable(d: Disposable) {
        mDisposables.add(d)
    }

    override fun onCleared() {
        mDisposables.clear()
        super.onCleared()
    }
}
