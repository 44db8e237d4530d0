/*
 * A full-screen dialog that loads an image from a URL into a zoomable PhotoView and closes on a
 * tap on the image or outside it. The constructor sets the content view, binds the photo and
 * progress views, and stretches the window to fill the screen. show(url) starts the Picasso load
 * before showing the dialog. A failed load puts a retry action on the progress view, and it
 * restarts the same load.
 */
package com.jaltero.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.jaltero.procedure.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * 显示大图，点击时关闭显示
 */

public class PhotoDialog extends Dialog {

    @BindView(R.id.photo_view)
    PhotoView mPhotoView;
    @BindView(R.id.layout_progress)
    ProgressView mProgress;

    public PhotoDialog(@NonNull Context context) {
        super(context, com.minovia.materials.R.style.dialog_no_frame);
        setContentView(com.jaltero.newcorepro.R.layout.dialog_photo);
        // For a dialog, bind searches the window's decor view, so it has to follow setContentView
        // or the views would not be found.
        ButterKnife.bind(this);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width and height are set to match the parent so the dialog fills the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        // Touches outside the window or the back key also close the dialog.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        mPhotoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A tap on the image closes the dialog directly.
                dismiss();
            }
        });
    }

    /**
     * Each call starts a fresh load, so reusing one dialog for several URLs replaces the previous
     * image.
     */
    public void show(String url) {
        loadImage(url);
        show();
    }

    private void loadImage(final String url) {
        // Picasso loads asynchronously and calls back on the main thread, so the callbacks can
        // touch the views.
        Picasso.with(getContext())
                .load(url)
                .into(mPhotoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (mProgress != null) {
                            // On success the progress view is hidden, leaving the image visible.
                            mProgress.hide();
                        }
                    }

                    @Override
                    public void onError() {
                        if (mProgress != null) {
                            mProgress.failed(getContext().getString(com.jaltero.ncui.R.string.image_load_failed), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry runs the same loadImage with the captured url, so a
                                    // retry succeeds or fails through the same callback.
                                    loadImage(url);
                                }
                            });
                        }
                    }
                });
    }
}
