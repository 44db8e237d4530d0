/*
 * Stand-in for the app's customised ZXing CaptureActivity (com.google.zxing.client.android, from
 * zxing's Android app, which is not published to any registry; the fork adds getContentView,
 * onDecodeResult, start/stop and cameraManager.setFramingRectTop). The real one shows the camera
 * preview behind the screen's own view and decodes its frames on a thread. There is no camera
 * here: start() and stop() open and close the stand-in CameraManager, and a decoded code reaches
 * onDecodeResult through handleDecode(text, format). As in zxing, one decode pauses decoding until
 * restartPreviewAfterDelay (or the next start()); nothing is decoded while the camera is stopped.
 */
package com.google.zxing.client.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

public abstract class CaptureActivity extends AppCompatActivity {

    protected CameraManager cameraManager;

    private boolean decoding = false;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = new CameraManager(getApplication());
        handler = new Handler(Looper.getMainLooper());
        View content = getContentView();
        if (content != null) {
            setContentView(content);
        }
    }

    /** The screen's own view, shown over the camera preview. */
    protected abstract View getContentView();

    /** Opens the camera and starts decoding. */
    public void start() {
        cameraManager.openDriver();
        decoding = true;
    }

    /** Stops decoding and closes the camera. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        decoding = false;
        cameraManager.closeDriver();
    }

    /** Decodes again after delayMS, if the camera is still open then. */
    public void restartPreviewAfterDelay(long delayMS) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraManager.isOpen()) {
                    decoding = true;
                }
            }
        }, delayMS);
    }

    /** True while the camera is open and waiting for a code. */
    private boolean isDecoding() {
        return decoding && cameraManager.isOpen();
    }

    /**
     * The decode thread found a code: text and its format name (e.g. "QR_CODE"). Delivered to
     * onDecodeResult only while decoding; returns whether it was.
     */
    public boolean handleDecode(String text, String format) {
        if (!isDecoding()) {
            return false;
        }
        decoding = false;
        onDecodeResult(text, format);
        return true;
    }

    /** A decoded code; the screens override this. */
    protected void onDecodeResult(String rawResult, String barcodeFormat) {
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
