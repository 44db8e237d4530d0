package com.jaltero.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Choices the screens remember between visits, kept in the preferences "search_history". The
 * quality report keeps its last filter as one string "name|id|start|end|state|username".
 */
public class SearchHistoryPreferences {
    private static final String PREFS = "search_history";
    private static final String QR_PROCEDURE = "qr_procedure";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The quality report's last filter, or null when none was kept.
     */
    public static String getQrProcedureSearchKeys(Context context) {
        return prefs(context).getString(QR_PROCEDURE, null);
    }

    /**
     * Keeps key as the quality report's last filter, replacing the one kept before.
     */
    public static void addQrProcedureSearchKey(Context context, String key) {
        prefs(context).edit().putString(QR_PROCEDURE, key).apply();
    }
}
