package com.jaltero.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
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
     * The screen's width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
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

    /**
     * The width of text in half-width units, as a label printer's font lays it out: an ASCII
     * character counts 1, any other (a Chinese character, a full-width sign) counts 2, as it takes
     * two bytes in GB2312. Null counts 0.
     */
    public static int getChineseLength(String text) {
        if (text == null) return 0;
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    /**
     * Where to cut text so that its head is at most maxLength units wide (see getChineseLength):
     * the number of characters that fit, at least 1 for a non-empty text so a caller cutting it in
     * a loop always moves on.
     */
    public static int getChineseIndex(String text, int maxLength) {
        int length = 0;
        int index = 0;
        while (index < text.length()) {
            int width = text.charAt(index) < 0x80 ? 1 : 2;
            if (length + width > maxLength) break;
            length += width;
            index++;
        }
        return index == 0 && !text.isEmpty() ? 1 : index;
    }

    /**
     * The drawable resId drawn as a square toolbar icon whose side is scale times the toolbar's
     * height (?attr/actionBarSize).
     */
    public static Drawable getToolbarIcon(Context context, int resId, float scale) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int barHeight = a.getDimensionPixelSize(0, (int) (56 * context.getResources().getDisplayMetrics().density));
        a.recycle();
        int side = Math.max(1, (int) (barHeight * scale));
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, side, side);
            drawable.draw(new Canvas(bitmap));
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The installed version's name, e.g. "1.0".
     */
    public static String getVersionName(Context context) {
        return com.jaltero.ncbase.utils.SystemUtilKt.getAppVersionName(context);
    }

    /**
     * Stops a global-layout listener of the view's tree, for a listener that runs only once.
     */
    public static void removeOnGlobalLayoutListener(View view, android.view.ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
