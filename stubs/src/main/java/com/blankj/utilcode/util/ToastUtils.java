/*
 * Stand-in for Blankj AndroidUtilCode's ToastUtils (com.blankj:utilcode; only an AndroidX build is
 * served): the short toast the app shows, on the running application's context.
 */
package com.blankj.utilcode.util;

import android.app.Application;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    /** Shows text as a short toast (the library finds the application itself, as here). */
    public static void showShort(CharSequence text) {
        Toast.makeText(application(), text, Toast.LENGTH_SHORT).show();
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
