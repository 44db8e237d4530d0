package com.jaltero.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The search terms the user entered, kept in the preferences "search_history": the procedure and
 * batch searches under the key "procedure", a JSON array in the order they were added. The quality
 * report keeps its last filter under "qr_procedure" as one string "name|id|start|end|state|username".
 */
public class SearchHistoryPreferences {
    private static final String PREFS = "search_history";
    private static final String KEY_PROCEDURE = "procedure";
    private static final String QR_PROCEDURE = "qr_procedure";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored terms in the order they were added; an empty list when there are none. */
    public static List<String> getProcedureSearchKeys(Context context) {
        return keys(context, KEY_PROCEDURE);
    }

    /** Adds key after the stored terms. */
    public static void addProcedureSearchKey(Context context, String key) {
        List<String> keys = getProcedureSearchKeys(context);
        keys.add(key);
        prefs(context).edit().putString(KEY_PROCEDURE, new JSONArray(keys).toString()).apply();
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

    private static final String KEY_ORDER = "order";

    /** The stored order search terms in the order they were added; an empty list when there are none. */
    public static List<String> getOrderSearchKeys(Context context) {
        return keys(context, KEY_ORDER);
    }

    /** Adds an order search term after the stored ones. */
    public static void addOrderSearchKeys(Context context, String key) {
        List<String> keys = getOrderSearchKeys(context);
        keys.add(key);
        prefs(context).edit().putString(KEY_ORDER, new JSONArray(keys).toString()).apply();
    }

    private static List<String> keys(Context context, String name) {
        List<String> keys = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(name, "[]"));
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.getString(i));
            }
        } catch (JSONException e) {
            // nothing readable is stored
        }
        return keys;
    }
}
