/*
 * Stand-in for the camera manager of the app's customised ZXing CaptureActivity
 * (com.google.zxing.client.android.camera.CameraManager, zxing's Android app, not published to
 * any registry). There is no camera here: it keeps whether the camera is open and where the
 * framing rectangle (the area searched for codes) starts, which the screens set.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;

public final class CameraManager {

    private final Context context;
    private boolean open = false;
    private int framingRectTop = -1;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver() {
        open = true;
    }

    public synchronized void closeDriver() {
        open = false;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /** Top of the framing rectangle in pixels from the top of the screen; -1 until set. */
    public synchronized void setFramingRectTop(int top) {
        framingRectTop = top;
    }
}
