/*
 * Wraps NCDownloader for one-shot file downloads. download adds a task, passes its updates through
 * RxSchedulers.io_main and turns each update into a listener call. Only the SUCCESS and FAILED
 * states reach the listener, and an error in the stream is reported the same way as FAILED.
 */
package com.jaltero.util;

import android.content.Context;

import com.jaltero.api.RxSchedulers;
import com.jaltero.ncbase.service.NCDownloader;
import com.jaltero.ncbase.service.model.NCDownloadStatus;
import com.jaltero.ncbase.service.model.NCDownloadTask;

import java.io.File;

import io.reactivex.functions.Consumer;

/**
 * Downloads a file into the app's cache folder (through NCDownloader) and tells the listener on
 * the main thread when it is stored or when the download failed.
 */
public class DownloadUtil {
    private final NCDownloader mDownloader;

    private DownloadUtil(Context context) {
        // Files go to a "downloads" folder of the app's internal cache (Context.getCacheDir), not
        // the shared folder AppUtil.getCacheDir returns. The first argument is passed as null.
        mDownloader = new NCDownloader(null, new File(context.getCacheDir(), "downloads"));
    }

    public static DownloadUtil getInstance(Context context) {
        // Each call builds a new downloader. Only the application context is kept, so no activity
        // is referenced by it.
        return new DownloadUtil(context.getApplicationContext());
    }

    public void download(String url, String fileName, final OnDownloadListener listener) {
        mDownloader.addTask(url, fileName)
                .compose(RxSchedulers.INSTANCE.<NCDownloadTask>io_main())
                .subscribe(new Consumer<NCDownloadTask>() {
                    @Override
                    public void accept(NCDownloadTask task) {
                        // Any other status the task emits is ignored, so the listener is called
                        // only for these two.
                        if (task.getStatus() == NCDownloadStatus.SUCCESS) {
                            listener.onDownloadFinished(task.getLocalFile());
                        } else if (task.getStatus() == NCDownloadStatus.FAILED) {
                            listener.onDownloadError();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error from the stream itself also ends in onDownloadError, so callers
                        // handle a single failure path.
                        listener.onDownloadError();
                    }
                });
    }

    public interface OnDownloadListener {
        void onDownloadFinished(File file);

        void onDownloadError();
    }
}
