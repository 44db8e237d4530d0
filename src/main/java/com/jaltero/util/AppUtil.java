package com.jaltero.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

/**
 * Small view helpers shared by the screens.
 */
public class AppUtil {

    /**
     * Closes the soft keyboard that the given view's window shows.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the soft keyboard for the given view, which should hold the focus.
     */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows the drawable resId in the image view, tinted with the colour resource colorRes. The
     * drawable is mutated first, so other users of the same resource keep their colour.
     */
    public static void setImageViewTint(Context context, ImageView imageView, int resId, int colorRes) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) return;
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, ContextCompat.getColor(context, colorRes));
        imageView.setImageDrawable(tinted);
    }

    /**
     * The screen's height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The app's folder for photos and scaled images on the shared storage, created when missing.
     * It ends with a separator, so callers append a file name directly.
     */
    public static String getCacheDir() {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "newcore/cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + java.io.File.separator;
    }
}
