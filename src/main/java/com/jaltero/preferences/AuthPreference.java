package com.jaltero.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.jaltero.ncbase.auth.User;

/**
 * The account signed in on this phone, as the login stored it.
 */
public class AuthPreference {

    /**
     * The name the user logged in with last, or null when nobody has logged in by name yet.
     */
    public static String getUsername(Context context) {
        String name = User.INSTANCE.lastLoginName(context);
        return TextUtils.isEmpty(name) ? null : name;
    }

    /**
     * The login keeps no password on the phone, so there is none to give.
     */
    public static String getPassword(Context context) {
        return null;
    }

    /**
     * The login keeps no QR code on the phone, so there is none to give.
     */
    public static String getQrcode(Context context) {
        return null;
    }
}
