package com.jaltero.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Bluetooth devices each user has bound on this phone, kept in the preferences "bt_devices":
 * for the bar-code scanner the keys "barscan_name_USERID" and "barscan_address_USERID".
 */
public class BtPreferences {
    private static final String PREFS = "bt_devices";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The scanner bound by userId as {name, address}, or null when none is bound (or no user is
     * logged in).
     */
    public static String[] getBindBarscanDeviceInfo(Context context, Long userId) {
        if (userId == null) {
            return null;
        }
        SharedPreferences p = prefs(context);
        String address = p.getString("barscan_address_" + userId, null);
        if (address == null) {
            return null;
        }
        return new String[]{p.getString("barscan_name_" + userId, ""), address};
    }
}
