package com.jaltero.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. The application context is used, so a toast outlives the screen that showed it.
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }
}
