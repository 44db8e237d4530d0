package com.jaltero.preferences;

import android.content.Context;

/**
 * The filters the list screens remember (preferences "filter_history"); cleared at logout.
 */
public class FilterHistoryPreferences {
    private static final String NAME = "filter_history";

    public static void clear(Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
