/*
 * Stand-in for PhotoView's OnViewTapListener (com.github.chrisbanes:PhotoView 2.x, JitPack only,
 * not served by any registry): told of a single tap anywhere on the view.
 */
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {

    /**
     * @param view the PhotoView that was tapped
     * @param x    where the tap was, in the view's coordinates
     * @param y    where the tap was, in the view's coordinates
     */
    void onViewTap(View view, float x, float y);
}
