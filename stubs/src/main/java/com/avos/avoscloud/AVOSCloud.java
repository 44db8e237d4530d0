/*
 * Stand-in for LeanCloud's AVOSCloud (the push SDK is not served by any registry): keeps the
 * application context that the installation is stored with.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
