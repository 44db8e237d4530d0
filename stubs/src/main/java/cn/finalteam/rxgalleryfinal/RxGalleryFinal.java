/*
 * Stand-in for cn.finalteam.rxgalleryfinal.RxGalleryFinal of RxGalleryFinal 1.1.x (not served by
 * any registry). The real library is an image gallery screen of its own; this stand-in opens the
 * system picker instead (through MediaActivity) and delivers what was picked to the subscriber as
 * one ImageMultipleResultEvent, on the main thread. A host without a picker (a test) hands in the
 * picked files with deliver(paths). Only the members the app calls:
 *   RxGalleryFinal.with(ctx).image().multiple().maxSize(n).imageLoader(type).subscribe(d).openGallery()
 */
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.BaseResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.ui.activity.MediaActivity;

public class RxGalleryFinal {
    /** The gallery open now, whose subscriber gets the next pick; null when none is open. */
    private static RxGalleryFinal open;

    private final Context context;
    private boolean multiple;
    private int maxSize = 1;
    private ImageLoaderType imageLoaderType = ImageLoaderType.UNIVERSAL;
    private RxBusResultDisposable<? extends BaseResultEvent> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    /** Images only (the only kind this stand-in picks). */
    public RxGalleryFinal image() {
        return this;
    }

    /** Lets the user pick several images, up to maxSize. */
    public RxGalleryFinal multiple() {
        multiple = true;
        return this;
    }

    /** The most images one pick may return. */
    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType imageLoaderType) {
        this.imageLoaderType = imageLoaderType;
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<? extends BaseResultEvent> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    /** Opens the picker; the pick goes to this gallery's subscriber. */
    public void openGallery() {
        open = this;
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra(MediaActivity.EXTRA_MULTIPLE, multiple);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The most images the open gallery accepts (1 unless multiple), or 0 when none is open. */
    public static int openMaxSize() {
        RxGalleryFinal gallery = open;
        return gallery == null ? 0 : (gallery.multiple ? gallery.maxSize : 1);
    }

    /**
     * Closes the open gallery with the given files picked, as its own screen would: at most
     * maxSize of them (only the first unless multiple()) reach the subscriber, as one
     * ImageMultipleResultEvent on the main thread. An empty pick closes it without an event.
     * Returns false when no gallery is open.
     */
    public static boolean deliver(List<String> paths) {
        final RxGalleryFinal gallery = open;
        open = null;
        if (gallery == null) {
            return false;
        }
        if (paths.isEmpty() || gallery.subscriber == null || gallery.subscriber.isDisposed()) {
            return true;
        }
        int limit = gallery.multiple ? gallery.maxSize : 1;
        final List<MediaBean> result = new ArrayList<MediaBean>();
        for (String path : paths) {
            if (result.size() >= limit) {
                break;
            }
            result.add(mediaBean(new File(path)));
        }
        if (result.isEmpty()) {
            return true;
        }
        Runnable send = new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                ((RxBusResultDisposable<BaseResultEvent>) gallery.subscriber).onNext(new ImageMultipleResultEvent(result));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            send.run();
        } else {
            new Handler(Looper.getMainLooper()).post(send);
        }
        return true;
    }

    private static MediaBean mediaBean(File file) {
        MediaBean bean = new MediaBean();
        bean.setTitle(file.getName());
        bean.setOriginalPath(file.getAbsolutePath());
        bean.setThumbnailSmallPath(file.getAbsolutePath());
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        bean.setMimeType(mimeType != null ? mimeType : "image/jpeg");
        bean.setLength(file.length());
        return bean;
    }
}
