/*
 * Stand-in for cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable of RxGalleryFinal 1.1.x
 * (not served by any registry): the subscriber a gallery result is delivered to, through onEvent.
 */
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

import io.reactivex.observers.DisposableObserver;

public abstract class RxBusResultDisposable<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            // As upstream: an exception thrown by the handler is logged, not passed on.
            Log.e("RxBusResultDisposable", "onEvent failed", e);
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("RxBusResultDisposable", "gallery result failed", e);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onEvent(T t) throws Exception;
}
